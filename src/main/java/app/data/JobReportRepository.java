/*
 * Builds the SQL column lists for joined job queries, turns cursor rows into Job2 objects, and
 * writes job state changes (start, complete, suspend with a note, cancel, status, compliance flag)
 * to JOB_REPORT and related tables. Reading is a cursor walk: readJobs gathers the rows of one
 * visit and calls readJob once per job. readJob collects the team members and attributes that
 * repeat across the consecutive rows of that job, and skipJobRows then leaves the cursor on the
 * job's last row. Each writer takes the writable database from the MaintDatabaseHelper singleton,
 * and most run inside a transaction. The remap methods rewrite negative phone-side ids to the ids
 * carried in SyncRecord values.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.database.table.DbTable;
import app.database.table.JobStatus;
import app.database.table.LocationSource;
import app.lansatro.GpsFix;
import app.lansatro.Job;
import app.lansatro.Job2;
import app.lansatro.JobAttribute;
import app.lansatro.VisitRepository;
import app.lansatro.VisitTask;
import app.util.Logger;

public abstract class JobReportRepository {

    /**
     * Log tag for the cancellation and compliance messages below.
     */
    private static final String TAG = "g";

    /**
     * Evaluates to "update_JobReportRepository" and tags the debug logs written by the remap
     * methods.
     */
    private static final String updateTag = "update_" + JobReportRepository.class.getSimpleName();

    /**
     * Columns of the joined job query. Each constant can render its own select expression, and
     * readJob looks values up by name() or by aliasName(), so a constant's rendering and its
     * lookup must agree.
     */
    public enum JobColumn {
        ID, JOB_SUB_TYPE_ID, TEAM_ID, VISIT_ID, M_DESCRIPTION, J_DESCRIPTION, STATUS, EXPECTED_START, EXPECTED_END, START_LAT, START_LONG, START_TIME, START_TIME_CAPTURE, END_LAT, END_LONG, END_TIME, END_TIME_CAPTURE, CANCELLED_REASON_PKL, JOB_PHONE_CREATED_ID, JOB_PHONE_PRIMARY_KEY, NO_COMPLIANT_OPERATIVES, CHANGED, REACTIVE, REQUIRES_ACCESS_PERMIT, ACCESS_PERMIT_ID, ROUTE_ORDER, CLIENT_PO;

        /**
         * Subset used by jobReportColumns. It leaves out JOB_SUB_TYPE_ID, TEAM_ID, VISIT_ID and
         * both description columns.
         */
        private static final JobColumn[] MAIN_COLUMNS = new JobColumn[]{ID, EXPECTED_START, START_TIME, START_TIME_CAPTURE, EXPECTED_END,END_TIME, END_TIME_CAPTURE, STATUS, START_LAT, START_LONG, END_LAT, END_LONG, CANCELLED_REASON_PKL, JOB_PHONE_PRIMARY_KEY, JOB_PHONE_CREATED_ID, CHANGED, NO_COMPLIANT_OPERATIVES, REACTIVE, REQUIRES_ACCESS_PERMIT, ACCESS_PERMIT_ID, ROUTE_ORDER, CLIENT_PO};

        /**
         * Lists every column in declaration order. ID, VISIT_ID, EXPECTED_START and EXPECTED_END
         * come from JOB, and STATUS and CHANGED come from JOB_REPORT, all aliased as JOB_<name> to
         * match aliasName(). The list starts "JOB.ID as JOB_ID,JOB_SUB_TYPE_ID,JOB.TEAM_ID as
         * TEAM_ID,JOB.VISIT_ID as JOB_VISIT_ID".
         */
        public static String selectColumns() {
            StringBuilder columns = new StringBuilder();

            for (JobColumn column : JobColumn.values()) {
                // Adds a comma before every entry except the first.
                if (columns.length() != 0) {
                    columns.append(",");
                }

                switch (column) {
                    case ID:
                    case VISIT_ID:
                    case EXPECTED_START:
                    case EXPECTED_END:
                        columns.append("JOB." + column.name() + " as JOB_" + column.name());
                        break;
                    case STATUS:
                    case CHANGED:
                        columns.append("JOB_REPORT." + column.name() + " as JOB_" + column.name());
                        break;
                    default:
                        // ID is handled above, so the "JOB.ID as ID" branch of selectExpression is
                        // never used from here.
                        columns.append(column.selectExpression());
                }
            }
            return columns.toString();
        }

        /**
         * Uses only selectExpression, so nothing gets the JOB_ prefix. ID comes out as "JOB.ID as
         * ID" and STATUS as a bare STATUS, unlike the names selectColumns produces.
         */
        public static String selectAllExceptChanged() {
            StringBuilder columns = new StringBuilder();

            for (JobColumn column : JobColumn.values()) {
                if (column != CHANGED) {
                    if (columns.length() != 0) {
                        columns.append(",");
                    }
                    columns.append(column.selectExpression());
                }
            }
            return columns.toString();
        }

        /**
         * Renders MAIN_COLUMNS through qualifiedAliasColumn, then appends four unqualified column
         * names. SQLite must be able to resolve those four to a single table in the query they are
         * used in.
         */
        public static String jobReportColumns() {
            StringBuilder joblistColumns = new StringBuilder();
            for (JobColumn jobColumns : JobColumn.MAIN_COLUMNS) {
                if (joblistColumns.length() != 0) {
                    joblistColumns.append(",");
                }
                joblistColumns.append(jobColumns.qualifiedAliasColumn());
            }
            joblistColumns.append(",NO_WORK_REQUIRED,SUSPENDED_REASON_ID_PKL,JOB_SUB_TYPE_ID,SUSPEND_COMMENTS");

            return joblistColumns.toString();
        }

        /**
         * Descriptions come from MASTER_JOB and MASTER_JOB_SUB_TYPE under their M_/J_ names, and
         * the four time columns and PHONE_CREATED_ID are taken from JOB_REPORT. Every other column
         * is emitted as a bare name.
         */
        public String selectExpression() {
            switch (this) {
                case M_DESCRIPTION:
                    return "MASTER_JOB.DESCRIPTION AS M_DESCRIPTION";
                case J_DESCRIPTION:
                    return "MASTER_JOB_SUB_TYPE.DESCRIPTION as J_DESCRIPTION";
                case JOB_PHONE_CREATED_ID:
                    return "JOB_REPORT.PHONE_CREATED_ID as " + name() ;
                case ID:
                    return "JOB.ID as ID";
                case TEAM_ID:
                    return "JOB.TEAM_ID as " + name();
                case START_TIME:
                case START_TIME_CAPTURE:
                case END_TIME:
                case END_TIME_CAPTURE:
                    return "JOB_REPORT." + name() + " as " + name();
                default:
                    return name();
            }
        }

        /**
         * Same prefixing as selectColumns, except that VISIT_ID falls to selectExpression and
         * stays a bare "VISIT_ID".
         */
        public String qualifiedAliasColumn() {

            switch (this) {
                case ID:
                case EXPECTED_START:
                case EXPECTED_END:
                    return "JOB." + name() + " as JOB_" + name();
                case STATUS:
                case CHANGED:
                    return "JOB_REPORT." + name() + " as JOB_" + name();
                default:
                    return selectExpression();
            }
        }

        /**
         * Only ID, VISIT_ID, EXPECTED_START, EXPECTED_END, STATUS and CHANGED are ever selected
         * under this alias.
         */
        public String aliasName() {
            return "JOB_" + name();
        }
    }

    /**
     * Reads one job from the current row, which must be the first row of that job in a result
     * shaped like selectColumns. Team members and attributes are then read from the following rows
     * that carry the same job id, so the cursor moves during the call.
     */
    private static Job2 readJob(Cursor cursor) {

        int jobId = cursor.getInt(cursor.getColumnIndex(JobColumn.ID.aliasName()));
        int jobSubType = cursor.getInt(cursor.getColumnIndex(JobColumn.JOB_SUB_TYPE_ID.name()));
        String masterDesc = cursor.getString(cursor.getColumnIndex(JobColumn.M_DESCRIPTION.name()));
        String subtypeDesc = cursor.getString(cursor.getColumnIndex(JobColumn.J_DESCRIPTION.name()));
        int visitId = cursor.getInt(cursor.getColumnIndex(JobColumn.VISIT_ID.aliasName()));

        JobStatus status = JobStatus.fromCode(cursor.getInt(cursor.getColumnIndex(JobColumn.STATUS.aliasName())));
        // A completed job whose CHANGED flag is 0 is shown as uploaded. Local writes in this class
        // set CHANGED to 1. The stored STATUS is left as it is.
        if (status == JobStatus.completed && cursor.getInt(cursor.getColumnIndex(JobColumn.CHANGED.aliasName())) == 0) {
            status = JobStatus.uploaded;
        }

        // Times are stored in seconds and Date wants milliseconds, so a stored 1,700,000,000
        // becomes 1,700,000,000,000 ms. A stored 0 gives the epoch.
        Date expectedStart = new Date(cursor.getLong(cursor.getColumnIndex(JobColumn.EXPECTED_START.aliasName())) * 1000);
        Date expectedEnd = new Date(cursor.getLong(cursor.getColumnIndex(JobColumn.EXPECTED_END.aliasName())) * 1000);

        double startLatitude = cursor.getDouble(cursor.getColumnIndex(JobColumn.START_LAT.name()));
        double startLongitude = cursor.getDouble(cursor.getColumnIndex(JobColumn.START_LONG.name()));
        // Same seconds-to-milliseconds conversion for the start and end fix times.
        Date startTime = new Date(cursor.getLong(cursor.getColumnIndex(JobColumn.START_TIME.name())) * 1000);
        LocationSource startSource = LocationSource.fromCode(cursor.getInt(cursor.getColumnIndex(JobColumn.START_TIME_CAPTURE.name())));

        GpsFix startFix = new GpsFix(startLatitude, startLongitude, startTime, startSource);

        double endLatitude = cursor.getDouble(cursor.getColumnIndex(JobColumn.END_LAT.name()));
        double endLongitude = cursor.getDouble(cursor.getColumnIndex(JobColumn.END_LONG.name()));
        Date endTime = new Date(cursor.getLong(cursor.getColumnIndex(JobColumn.END_TIME.name())) * 1000);
        LocationSource endSource = LocationSource.fromCode(cursor.getInt(cursor.getColumnIndex(JobColumn.END_TIME_CAPTURE.name())));

        GpsFix endFix = new GpsFix(endLatitude, endLongitude, endTime, endSource);

        int cancellationReason = cursor.getInt(cursor.getColumnIndex(JobColumn.CANCELLED_REASON_PKL.name()));
        int phoneCreatedId = cursor.getInt(cursor.getColumnIndex(JobColumn.JOB_PHONE_PRIMARY_KEY.name()));
        int noCompliantOperativesColumn = cursor.getInt(cursor.getColumnIndex(JobColumn.NO_COMPLIANT_OPERATIVES.name()));
        // Only an exact 1 counts as true. 0 and any other value give false.
        boolean noCompliantOperatives = noCompliantOperativesColumn == 1;
        // Load team members
        VisitTask[] assignedTeamMembers = TeamMemberDao.readMembersWhile(cursor, jobId, JobColumn.ID.aliasName());

        // Load attributes
        JobAttribute ja = JobAttributeStore.readJobAttribute(cursor);
        // Attributes repeat across the job's joined rows, so the loop walks forward and keeps each
        // distinct one, as judged by JobAttribute.equals. The loop ends early, without stepping
        // back, when readJobAttribute returns null.
        ArrayList<JobAttribute> jobAttributes = new ArrayList<>();

        while (ja != null) {
            // contains is a linear scan, so the cost grows with the square of the number of
            // attribute rows for one job.
            if (!jobAttributes.contains(ja)) {
                jobAttributes.add(ja);
            }
            cursor.moveToNext();

            ja = JobAttributeStore.readJobAttribute(cursor);

            // Past the end, or on a row of another job, the cursor steps back so it rests on this
            // job's last row. The attribute just read from that foreign row is thrown away by the
            // break.
            if (cursor.isAfterLast() || jobId != cursor.getInt(cursor.getColumnIndex(JobColumn.ID.aliasName()))) {
                cursor.moveToPrevious();
                break;
            }
        }

        JobAttribute[] jobAttributeArray = jobAttributes.toArray(new JobAttribute[jobAttributes.size()]);

        return new Job2(jobId, jobSubType, masterDesc, subtypeDesc, status, visitId
                , expectedStart, expectedEnd, startFix, endFix, cancellationReason, 0L
                , phoneCreatedId, jobAttributeArray, assignedTeamMembers, noCompliantOperatives);
    }

    /**
     * The id is passed to getVisitsByIds as a visit id. Only the first visit returned is used, and
     * an empty array comes back when none is found.
     */
    static Job2[] loadJobsById(Context ctx, int id) {
        Job[] visits = VisitQueries.getVisitsByIds(ctx, new Integer[]{id});

        if (visits.length > 0) {
            return visits[0].getJobs();
        } else {
            return new Job2[0];
        }
    }


    /**
     * Gathers the jobs on the consecutive rows that share the current visit id, then restores the
     * starting position. For rows (visit 5, job 10), (5, 10), (5, 11), (6, 12), the result is jobs
     * 10 and 11 and the cursor is back on the first row.
     */
    static Job2[] readJobs(Cursor cursor) {
        int pos = cursor.getPosition();
        int visitId = cursor.getInt(cursor.getColumnIndex(VisitQueries.VisitColumn.ID.getAliasName()));

        ArrayList<Job2> jobs = new ArrayList<>();
        do {
            // A row with a NULL job id carries no job and is stepped over.
            if (!cursor.isNull(cursor.getColumnIndex(JobColumn.ID.aliasName()))) {
                Job2 job = readJob(cursor);
                if (!jobs.contains(job)) {
                    jobs.add(job);
                }
                // Leaves the cursor on the job's last row, so the moveToNext below lands on the
                // next job or the next visit.
                skipJobRows(cursor);
            }
            // Stops at the end of the cursor, before reading the visit id from an invalid row.
            if (!cursor.moveToNext() || cursor.isAfterLast()) {
                break;
            }
        } while (visitId == cursor.getInt(cursor.getColumnIndex(VisitQueries.VisitColumn.ID.getAliasName())));

        // Callers can keep reading visit data from the row where they started.
        cursor.moveToPosition(pos);
        return jobs.toArray(new Job2[jobs.size()]);
    }

    /**
     * Re-reads the job's JOB_REPORT row and records a message only when END_TIME is non-zero and
     * earlier than START_TIME. In every other case it does nothing. Indexes 1 to 3 follow the
     * order of the SELECT list.
     */
    private static void logInvalidEndTime(SQLiteDatabase db, Job2 job) {
        String query = "SELECT ID, STATUS, START_TIME, END_TIME FROM JOB_REPORT "
                + "WHERE END_TIME < START_TIME AND NOT END_TIME = 0 AND ID = ?";

        String jobId = "" + job.getJobId();
        Cursor c = db.rawQuery(query, new String[]{jobId});
        if (c.moveToFirst()) {
            long endTime = c.getLong(3);
            long startTime = c.getLong(2);
            int newStatus = c.getInt(1);
            Logger.recordMessage(String.format(Locale.UK,
                    "Job with ID: %d and status: %d has had been updated with an end time (%d) that is earlier than its start time (%d)",
                    job.getJobId(),
                    newStatus, endTime, startTime));
        }
        c.close();
    }

    /**
     * Advances while rows carry the same non-null job id, then steps back one row. With job 10 at
     * positions 3 and 4 and job 11 at 5, starting at 3 it stops at 5 and ends on 4. At the end of
     * the cursor it ends on the last row. The caller must make sure the current job id is not
     * NULL.
     */
    private static void skipJobRows(Cursor c) {

        int jobId = c.getInt(c.getColumnIndex(JobColumn.ID.aliasName()));
        while (!c.isAfterLast()) {
            if(c.isNull(c.getColumnIndex(JobColumn.ID.aliasName()))){
                break;
            }
            if(jobId == c.getInt(c.getColumnIndex(JobColumn.ID.aliasName()))){
                c.moveToNext();
            } else {
                break;
            }
        }
        c.moveToPrevious();
    }

    /**
     * Only records non-fatal reports and never blocks the change. It compares the in-memory status
     * with the stored one, and flags any move to a lower status code unless the old status is
     * suspended. With no JOB_REPORT row, simpleQueryForLong throws SQLiteDoneException.
     */
    private static void checkStatusTransition(SQLiteDatabase db, Job2 job, JobStatus newStatus) {
        int oldStatusInMemory = job.getStatus().getCode();
        int newStatusInt = newStatus.getCode();

        int jobId = job.getJobId();

        SQLiteStatement stmt = db.compileStatement("SELECT STATUS FROM JOB_REPORT WHERE ID = ?;");
        stmt.bindLong(1, jobId);
        int statusInDB = (int) stmt.simpleQueryForLong();
        stmt.close();

        if (statusInDB != oldStatusInMemory) {
            Exception ex = new Exception("The job status in memory disagreed with the database. Job with ID: " + jobId + " db status: " + statusInDB + " memory status: " + oldStatusInMemory);
            Logger.recordNonFatal(ex);
        }

        // Status codes are treated as ordered. Going from code 3 to code 1 is reported unless 3 is
        // the suspended code.
        if (oldStatusInMemory > newStatusInt) {
            if (oldStatusInMemory != JobStatus.suspended.getCode()) {
                Exception ex = new Exception("Job with ID: " + jobId + " is about to have it's status changed from " + oldStatusInMemory + " to " + newStatusInt);
                Logger.recordNonFatal(ex);
            }
        }
    }

    /**
     * For each non-cancelled job, sets the end fix and the completed status in memory and runs the
     * complete statement. The bind order (time, source code, latitude, longitude, job id) must
     * match the placeholders from DbTable.buildCompleteJobSql. Cancelled jobs are left untouched
     * in memory and in the database.
     */
    public static void completeJobs(Job2[] jobs, GpsFix fix, Context ctx) {
        MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(ctx);
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        SQLiteStatement stmt = db.compileStatement(DbTable.buildCompleteJobSql());

        db.beginTransaction();
        for (Job2 job : jobs) {
            if (job.isCancelled()) {
                continue;
            }

            // Memory changes before the row is written.
            job.setEndFix(fix);
            job.setStatus(JobStatus.completed);

            stmt.bindLong(1, fix.time);
            stmt.bindLong(2, fix.source.getCode());
            stmt.bindDouble(3, fix.latitude);
            stmt.bindDouble(4, fix.longitude);
            stmt.bindLong(5, job.getJobId());

            stmt.execute();
            // Clears the values so the next job's row starts from fresh bindings on the reused
            // statement.
            stmt.clearBindings();

            // Runs inside the open transaction, so the check sees the END_TIME just written.
            logInvalidEndTime(db, job);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
    }

    /**
     * Same bind pattern as completeJobs, using the start statement, and the job status in memory
     * is not changed here. It then stamps the start fix on the jobs' VISIT_REPORT rows, but only
     * where START is still 0 and CHANGED is 0, so the first start recorded for a visit is kept.
     */
    public static void startJobs(Job2[] jobs, GpsFix fix, Context ctx) {

        // Several jobs of one visit add that visit id only once.
        Set<Integer> visitIds = new HashSet<>();
        MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(ctx);
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        SQLiteStatement stmt = db.compileStatement(DbTable.buildStartJobSql());

        db.beginTransaction();
        for (Job2 job : jobs) {
            if (job.isCancelled()) {
                continue;
            }

            job.setStartFix(fix);

            stmt.bindLong(1, fix.time);
            stmt.bindLong(2, fix.source.getCode());
            stmt.bindDouble(3, fix.latitude);
            stmt.bindDouble(4, fix.longitude);
            stmt.bindLong(5, job.getJobId());

            // The values from getVisitId() are what get matched against VISIT_REPORT.ID below.
            visitIds.add(job.getVisitId());

            stmt.execute();
            stmt.clearBindings();
        }
        stmt.close();

        // The ids are integers joined as literals. If every job was cancelled the list is empty,
        // and SQLite's "IN ()" matches no rows.
        stmt = db.compileStatement("UPDATE VISIT_REPORT SET START = ?, START_CAPTURE = ? WHERE ID IN (" + TextUtils.join(",", visitIds) + ")" +
                " AND START = 0 AND CHANGED = 0;");
        stmt.bindLong(1, fix.time);
        stmt.bindLong(2, fix.getSource().getCode());

        stmt.execute();
        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
    }

    /**
     * Cancels only the rows whose status is notStarted or suspended, setting the reason and
     * CHANGED = 1. Others are left as they are, and the Job2 objects are not changed. It then
     * deletes phone-created jobs (negative ids) that were never started or ended and have no
     * labour timings, together with their attributes.
     */
    public static void cancelJobs(Context ctx, Job2[] jobs, int reason) {
        MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(ctx);
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        SQLiteStatement stmt = db.compileStatement("UPDATE JOB_REPORT SET CANCELLED_REASON_PKL = ?," +
                "STATUS = " + JobStatus.cancelled.getCode() + ", CHANGED = 1 WHERE ID = ? " +
                " AND (STATUS = " + JobStatus.notStarted.getCode() +
                " OR STATUS = " + JobStatus.suspended.getCode() + ");");

        db.beginTransaction();

        // Holds every passed id, including those the UPDATE skipped. It feeds the log and the
        // candidate query below.
        StringBuilder ids = new StringBuilder();
        for (Job2 job : jobs) {

            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(job.getJobId());
            stmt.bindLong(1, reason);
            stmt.bindLong(2, job.getJobId());

            stmt.execute();
            stmt.clearBindings();
        }

        Logger.infoWithTag(TAG, "Cancelled the following jobs: " + ids.toString());

        StringBuilder deletedIds = new StringBuilder();
        // The left join lets a job with no JOB_LABOUR_USED row still qualify through a NULL ID. A
        // reason of 0 fails the CANCELLED_REASON_PKL > 0 test, so nothing is deleted in that case.
        Cursor c = db.rawQuery("SELECT JOB.ID from JOB inner join JOB_REPORT on JOB_REPORT.ID = JOB.ID " +
                "left join JOB_LABOUR_USED on JOB_LABOUR_USED.JOB_ID = JOB.ID " +
                "where JOB.ID < 0 AND JOB.ID IN (" + ids.toString() + ") AND " +
                "JOB_REPORT.CHANGED > 0 AND " +
                "JOB_REPORT.CANCELLED_REASON_PKL > 0 AND " +
                "JOB_REPORT.START_TIME IS NULL AND " +
                "JOB_REPORT.END_TIME IS NULL AND " +
                "(JOB_LABOUR_USED.ID IS NULL OR JOB_LABOUR_USED.ID NOT IN (SELECT distinct JOB_LABOUR_USED_TIMINGS.JOB_LABOUR_USED_ID FROM JOB_LABOUR_USED_TIMINGS));", null);
        while (c.moveToNext()) {
            if (deletedIds.length() > 0) {
                deletedIds.append(",");
            }
            deletedIds.append(c.getInt(0));
        }
        c.close();

        Logger.infoWithTag(TAG, "Deleting jobs with ids: " + deletedIds.toString());
        // When nothing qualifies, deletedIds is empty and each "IN ()" deletes no rows.
        db.execSQL("DELETE FROM JOB WHERE ID IN (" + deletedIds.toString() + ");");
        db.execSQL("DELETE FROM JOB_REPORT WHERE ID IN (" + deletedIds.toString() + ");");

        db.execSQL("DELETE FROM JOB_ATTRIBUTE WHERE JOB_ID IN (" + deletedIds.toString() + ");");
        // Removes every JOB_ATTRIBUTE_REPORT row whose ID no longer appears in JOB_ATTRIBUTE,
        // whether it was orphaned by this call or earlier.
        db.execSQL("DELETE FROM JOB_ATTRIBUTE_REPORT WHERE ID NOT IN (SELECT DISTINCT ID FROM JOB_ATTRIBUTE);");

        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
    }

    /**
     * Writes one end fix, note code and message to every non-cancelled job through the suspend
     * statement. Only the end fix is changed in memory. The bind order must match
     * DbTable.buildSuspendJobSql.
     */
    public static void finishJobsWithNote(Context ctx, Job2[] jobs, GpsFix fix, int note, String msg) {
        MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(ctx);
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        SQLiteStatement stmt = db.compileStatement(DbTable.buildSuspendJobSql());

        db.beginTransaction();
        for (Job2 job : jobs) {
            if (job.isCancelled()) {
                continue;
            }

            job.setEndFix(fix);

            stmt.bindLong(1, fix.time);
            stmt.bindLong(2, fix.source.getCode());
            stmt.bindDouble(3, fix.latitude);
            stmt.bindDouble(4, fix.longitude);
            stmt.bindLong(5, note);
            // SQLiteStatement.bindString throws IllegalArgumentException for a null msg.
            stmt.bindString(6, msg);
            stmt.bindLong(7, job.getJobId());

            stmt.execute();
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
    }

    /**
     * For each record of the jobReport table whose negative id still exists with the same
     * phone-created id, moves the id in JOB, JOB_REPORT, JOB_ATTRIBUTE and JOB_LABOUR_USED.
     * Picture rows are remapped for every record. The in-memory visits are updated after the
     * commit.
     */
    public static void remapJobIds(Context ctx, SyncRecord[] ids) {
        MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(ctx);
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // changes() reports the row count of the most recent statement, so each log must come
        // straight after its UPDATE.
        SQLiteStatement changedStatement = db.compileStatement("SELECT changes()");

        db.beginTransaction();
        for (SyncRecord id : ids) {
            // createdKeys supplies two values in order, the id and then the phone-created id. The
            // query runs even when the record's table is not jobReport.
            Cursor cursor = db.rawQuery("SELECT ID FROM JOB_REPORT WHERE ID = ? AND ID < 0 AND PHONE_CREATED_ID = ?;", id.createdKeys);
            if (cursor.moveToFirst() && id.table == DbTable.jobReport) {
                Logger.info("Updating job id from " + id.primaryKey + " to " + id.remoteId);
                // shortKeys supplies the new id and then the old id. The ID < 0 guard means a row
                // that was already remapped is not touched again.
                db.execSQL("UPDATE JOB SET ID = ? WHERE ID = ? AND ID < 0;", id.shortKeys);
                Logger.debugWithTag(updateTag, "Jobs updated: " + changedStatement.simpleQueryForLong());

                db.execSQL("UPDATE JOB_REPORT SET ID = ? WHERE ID = ? AND ID < 0;", id.shortKeys);
                Logger.debugWithTag(updateTag, "Job Reports updated: " + changedStatement.simpleQueryForLong());

                db.execSQL("UPDATE JOB_ATTRIBUTE SET JOB_ID = ? WHERE JOB_ID = ? AND JOB_ID < 0;", id.shortKeys);
                Logger.debugWithTag(updateTag, "Job attributes updated: " + changedStatement.simpleQueryForLong());

                db.execSQL("UPDATE JOB_LABOUR_USED SET JOB_ID = ? WHERE JOB_ID = ? AND JOB_ID < 0;", id.shortKeys);
                Logger.debugWithTag(updateTag, "Job Labour used updated: " + changedStatement.simpleQueryForLong());
            }
            cursor.close();

            // Not gated by the check above. updateKeys supplies the new id, the old id and the
            // phone-created id, limited to pictures stored against the job table code.
            db.execSQL("UPDATE PICTURE SET RECORD_ID = ? WHERE RECORD_ID = ? AND TABLE_ID = " + DbTable.job.getCode() + " AND PHONE_CREATED_ID = ?;", id.updateKeys);
            Logger.debugWithTag(updateTag, "Pictures updated: " + changedStatement.simpleQueryForLong());
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        changedStatement.close();

        // Runs after the commit so memory only follows changes that were written.
        VisitRepository.getInstance().applyJobChanges(ids);
    }


    /**
     * Moves a JOB_LABOUR_USED id (fullKeys gives new id, old id, phone-created id) and repoints
     * its timings. The else branch is reached only when the row exists but the record's table is a
     * different one.
     */
    public static void remapJobLabourUsedIds(Context ctx, SyncRecord[] ids) {
        MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(ctx);
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        for (SyncRecord id : ids) {
            Cursor cursor = db.rawQuery("SELECT ID FROM " + id.table.getTableName() + " WHERE ID = ? AND ID < 0 AND PHONE_CREATED_ID = ?;", id.createdKeys);
            if (cursor.moveToFirst() && id.table == DbTable.jobLabourUsed) {
                Logger.debugWithTag(updateTag, "updating " + id.table + " oldId->[" + id.primaryKey + "] newID-> [" + id.remoteId + "]");
                db.execSQL("UPDATE JOB_LABOUR_USED SET ID = ? WHERE ID = ? AND ID < 0 AND PHONE_CREATED_ID = ?;", id.fullKeys);
                // Only timings whose own ID is still negative are repointed to the new labour id.
                db.execSQL("UPDATE JOB_LABOUR_USED_TIMINGS SET JOB_LABOUR_USED_ID = ? WHERE JOB_LABOUR_USED_ID = ? AND ID < 0;", id.shortKeys);
            } else if (cursor.getCount() > 0) {
                Logger.debugWithTag(updateTag, "failed to update cursor.count -> " + cursor.getCount() + "table is ->" + id.table);
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Same pattern for JOB_LABOUR_USED_TIMINGS. Here the failure log is written both when the row
     * is missing and when the table differs.
     */
    public static void remapJobLabourUsedTimingsIds(Context ctx, SyncRecord[] ids) {
        MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(ctx);
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        db.beginTransaction();
        for (SyncRecord id : ids) {
            Cursor cursor = db.rawQuery("SELECT ID FROM " + id.table.getTableName() + " WHERE ID = ? AND ID < 0 AND PHONE_CREATED_ID = ?;", id.createdKeys);
            if (cursor.moveToFirst() && id.table == DbTable.jobLabourUsedTimings) {
                Logger.debugWithTag(updateTag, "updating " + id.table + " oldId->[" + id.primaryKey + "] newID-> [" + id.remoteId + "]");
                db.execSQL("UPDATE JOB_LABOUR_USED_TIMINGS SET ID = ? WHERE ID = ? AND ID < 0 AND PHONE_CREATED_ID = ?;", id.fullKeys);
            } else {
                Logger.debugWithTag(updateTag, "failed to update cursor.count -> " + cursor.getCount() + "table is ->" + id.table);
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Writes only when the value changes. A stored 0 with true writes 1 and sets CHANGED, while a
     * stored 1 with true does nothing. This runs without a transaction, and a missing JOB row
     * makes simpleQueryForLong throw SQLiteDoneException.
     */
    public static void setNoCompliantOperatives(Context ctx, int jobId, boolean opsCompliant) {
        MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(ctx);
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        SQLiteStatement queryStatement = db.compileStatement("SELECT NO_COMPLIANT_OPERATIVES FROM JOB WHERE ID = ?;");
        queryStatement.bindLong(1,jobId);
        // Runs the query once just for the log. It runs again below.
        Logger.infoWithTag(TAG,"Updated No Compliant ID: "+queryStatement.simpleQueryForLong());

        // Only a stored 1 counts as true, as in readJob.
        boolean exsistingOpsCompliant = (int) queryStatement.simpleQueryForLong() == 1;
        queryStatement.close();
        if(exsistingOpsCompliant != opsCompliant) {
            db.execSQL("UPDATE JOB SET NO_COMPLIANT_OPERATIVES = " + (opsCompliant ? 1 : 0) + " WHERE ID = " + jobId + ";");
            db.execSQL("UPDATE JOB_REPORT SET CHANGED = 1 WHERE ID = " + jobId + ";");
        }
    }

    /**
     * Checks and updates each non-cancelled job in memory, then issues one UPDATE for all of them
     * without a transaction. The database skips rows already cancelled or holding a cancel reason,
     * even though their in-memory status has been changed.
     */
    public static void setJobsStatus(Context ctx, Job2[] jobs, JobStatus newStatus) {

        MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(ctx);
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        List<Integer> updatedJobIds = new ArrayList<>();
        for (Job2 job : jobs) {
            if (job.isCancelled()) {
                continue;
            }
            checkStatusTransition(db, job, newStatus);

            job.setStatus(newStatus);

            updatedJobIds.add(job.getJobId());
        }

        // For jobs 10 and -3 this reads "WHERE ID IN (10,-3) AND STATUS != <cancelled code> AND
        // ...". An empty id list gives "IN ()", which matches no rows.
        String sql = "UPDATE JOB_REPORT SET STATUS = " + newStatus.getCode() + ", CHANGED = 1  WHERE ID IN (" + TextUtils.join(",", updatedJobIds) + ")" +
                " AND STATUS != " + JobStatus.cancelled.getCode() +
                " AND (CANCELLED_REASON_PKL = 0 OR CANCELLED_REASON_PKL IS NULL);";

        db.execSQL(sql);
    }


}
