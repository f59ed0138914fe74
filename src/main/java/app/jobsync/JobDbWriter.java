/*
 * Stores downloaded job-related JSON arrays in the local SQLite database through the
 * MaintDatabaseHelper singleton, with one static entry point per table. Each method compiles a
 * statement from DbTable, opens a transaction, binds each array element in column order by JSON
 * keys taken from the JobField or LabourUsedField constant names, and commits after the loop. Job
 * reports and labour-used rows first go through saveJobTableData, which hands parsed SyncRecords
 * to JobReportRepository for ID remapping before any row is written here. Each job report touches
 * two tables: its job row, and a JOB_REPORT status row that is created if absent and then
 * overwritten with the downloaded status.
 */
package app.jobsync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Locale;

import app.data.JobReportRepository;
import app.data.MaintDatabaseHelper;
import app.data.SyncRecord;
import app.database.table.DbTable;
import app.database.table.JobStatus;
import app.lansatro.TokenManager;
import app.util.Logger;
import validation.Verifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JobDbWriter {
    /**
     * Tag passed to Verifier.check, so the checks on downloaded labour timings are labelled with
     * this class's simple name.
     */
    private static final String logTag = JobDbWriter.class.getSimpleName();

    /**
     * Writes each downloaded job into the job table and its JOB_REPORT row within one transaction.
     * For each element three statements run in order: a replace of the job row, an INSERT OR
     * IGNORE that creates a not-started JOB_REPORT row only when none exists, and an update that
     * writes the downloaded status, actual times and positions onto that row. Between the second
     * and third, the stored status is read back so that a downgrade can be logged before it is
     * overwritten.
     */
    public static void saveJobReports(JSONArray jobs, String client, Context c) {
        DbTable table = DbTable.jobReport;
        // ID remapping runs first and outside the transaction below, so it has already taken
        // effect even when the method returns early.
        saveJobTableData(table, jobs, c);
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(DbTable.job.buildReplaceSql());
        // Seeds a not-started row so that the status query below also finds a row for jobs seen
        // for the first time; an existing row keeps its current status until the update runs.
        SQLiteStatement initialStmt = db.compileStatement(
                "INSERT OR IGNORE INTO JOB_REPORT (ID,STATUS)VALUES(?," + JobStatus.notStarted.getCode() + ");");
        SQLiteStatement updateStmt = db.compileStatement(table.buildReplaceSqlForUpdate());
        // The client column of every job row comes from this lookup of the client name, not from
        // the JSON.
        int clientID = TokenManager.findTokenId(c, client);
        int currentTokenId = TokenManager.getTokenId(c);
        // Without a current token nothing from the loop is written: the transaction ends without
        // being marked successful, and all three statements are closed.
        if (currentTokenId < 0) {
            db.endTransaction();
            stmt.close();
            initialStmt.close();
            updateStmt.close();
            return;
        }
        // Each element has its own try block. A missing or mistyped field throws JSONException,
        // which is logged and skips the rest of that job. Statements already executed for that job
        // stay in the transaction, and the loop carries on with the next element.
        for (int i = 0; i < jobs.length(); i++) {
            try {
                JSONObject job = jobs.getJSONObject(i);
                // Bind indexes follow the column order of DbTable.job.buildReplaceSql(); index 2
                // takes the client ID looked up above.
                stmt.bindLong(1, job.getInt(JobField.JobID.name()));
                stmt.bindLong(2, clientID);
                stmt.bindLong(3, job.getInt(JobField.JobSubTypeID.name()));
                stmt.bindLong(4, job.getInt(JobField.VisitID.name()));
                stmt.bindLong(5, job.getInt(JobField.ExpectedStartDate.name()));
                stmt.bindLong(6, job.getInt(JobField.ExpectedEndDate.name()));
                stmt.bindLong(7, job.getInt(JobField.Reactive.name()));
                stmt.bindLong(8, job.getInt(JobField.RequiresAccessPermit.name()));
                stmt.bindLong(9, job.getInt(JobField.AccessPermitID.name()));
                stmt.bindLong(10, job.getInt(JobField.RouteOrder.name()));
                stmt.bindString(11, job.getString(JobField.ClientPONumber.name()));
                stmt.bindLong(12, job.getInt(JobField.PhonePrimaryKey.name()));
                stmt.bindLong(13, job.getInt(JobField.NoCompliantOperatives.name()));
                stmt.execute();
                stmt.clearBindings();

                initialStmt.bindLong(1, job.getInt(JobField.JobID.name()));
                initialStmt.execute();

                // check for whether we are about to downgrade
                int jobID = job.getInt(JobField.JobID.name());
                int newJobStatus = job.getInt(JobField.JobStatusID.name());
                // Reads STATUS and CHANGED for the job just seeded. A new job yields the
                // not-started status; a known job yields the status stored before this download.
                Cursor cursor = db.query("JOB_REPORT", new String[] {"STATUS", "CHANGED"},
                        "ID = ?", new String[] {Integer.toString(jobID)},
                        null, null, null);
                cursor.moveToNext();
                int oldJobStatus = cursor.getInt(0);
                // Only a CHANGED value of exactly 1 counts as locked; any other value is treated
                // as unchanged.
                boolean changed = (cursor.getInt(1) == 1);
                cursor.close();
                Logger.info("Downloaded job with ID " + jobID +
                        ", old status: " + oldJobStatus +
                        ", new status: " + newJobStatus +
                        ", changed: " + changed);

                // Only a numeric drop in status code is checked, and drops accepted by
                // isProtectedStatusChange are not reported. For example, a job stored as on hold
                // that arrives with a lower code is not reported at all. Any other lower code is
                // logged as info when the job is locked; otherwise the full job JSON is logged as
                // an error and the message is recorded.
                if (oldJobStatus > newJobStatus && !isProtectedStatusChange(oldJobStatus, newJobStatus)) {
                    String message = String.format(Locale.UK,
                            "Job with ID %d is about to have it's status changed from %d to %d",
                            jobID, oldJobStatus, newJobStatus);
                    if (changed) {
                        Logger.info(message + ", but job is locked (CHANGED=1)");
                    } else {
                        // toString(2) prints the job JSON with two-space indentation.
                        Logger.error("JSON response: " + job.toString(2));
                        Logger.recordMessage(message);
                    }
                }

                // Applied for every job, downgrades included. JobID is bound last, at index 14, to
                // match the layout of table.buildReplaceSqlForUpdate().
                updateStmt.bindLong(1, job.getInt(JobField.JobStatusID.name()));
                updateStmt.bindLong(2, job.getInt(JobField.ActualStartDate.name()));
                updateStmt.bindLong(3, job.getInt(JobField.ActualStartDateTimeSourceID.name()));
                updateStmt.bindLong(4, job.getInt(JobField.ActualEndDate.name()));
                updateStmt.bindLong(5, job.getInt(JobField.ActualEndDateTimeSourceID.name()));
                updateStmt.bindDouble(6, job.getDouble(JobField.StartLatitude.name()));
                updateStmt.bindDouble(7, job.getDouble(JobField.StartLongitude.name()));
                updateStmt.bindDouble(8, job.getDouble(JobField.FinishLatitude.name()));
                updateStmt.bindDouble(9, job.getDouble(JobField.FinishLongitude.name()));
                updateStmt.bindLong(10, job.getInt(JobField.CancelledReasonID.name()));
                updateStmt.bindLong(11, job.getInt(JobField.SuspendedReasonID.name()));
                updateStmt.bindString(12, job.getString(JobField.SuspendedRemarks.name()));
                updateStmt.bindLong(13, job.getInt(JobField.NoWorkRequired.name()));
                updateStmt.bindLong(14, job.getInt(JobField.JobID.name()));
                updateStmt.execute();
                updateStmt.clearBindings();
            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }
        }
        // The commit keeps every row written in the loop; elements that threw are missing or only
        // partly written.
        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
        initialStmt.close();
        updateStmt.close();

    }
    /**
     * Because && binds tighter than ||, this is true for a change from uploaded to completed, and
     * for any change away from suspended or on hold, whatever the new status is.
     */
    private static boolean isProtectedStatusChange(int oldJobStatus, int newJobStatus) {
        return newJobStatus == JobStatus.completed.getCode() && oldJobStatus == JobStatus.uploaded.getCode() ||
            oldJobStatus == JobStatus.suspended.getCode() ||
            oldJobStatus == JobStatus.onHold.getCode();
    }

    /**
     * Replaces the whole master job attribute table with the downloaded array. Arrays with fewer
     * than four elements, empty ones included, return before the database is opened and leave the
     * existing rows unchanged. Otherwise the delete and all inserts share one transaction, so the
     * delete is committed together with the new rows.
     */
    public static void saveMasterJobAttributes(JSONArray masterJobAttrs, Context c) {
        if (masterJobAttrs.length() < 4) {
            return;
        }
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        DbTable table = DbTable.masterJobAttribute;
        SQLiteStatement stmt = db.compileStatement(table.buildReplaceSql());

        db.beginTransaction();
        db.execSQL(table.buildDeleteAllSql());
        for (int i = 0; i < masterJobAttrs.length(); i++) {
            try {
                JSONObject attr = masterJobAttrs.getJSONObject(i);
                // Elements with a missing or mistyped field are logged and skipped, so the table
                // can end up with fewer rows than the array has elements.
                stmt.bindLong(1, attr.getInt(JobField.MasterJobAttributeID.name()));
                stmt.bindLong(2, attr.getInt(JobField.MasterJobSubTypeID.name()));
                stmt.bindString(3, attr.getString(JobField.OnScreenLabel.name()));
                stmt.bindLong(4, attr.getInt(JobField.EditorTypeID.name()));
                stmt.bindLong(5, attr.getInt(JobField.DataEntryMinValue.name()));
                stmt.bindLong(6, attr.getInt(JobField.DataEntryMaxValue.name()));
                stmt.bindLong(7, attr.getInt(JobField.DataEntryRequired.name()));
                stmt.bindLong(8, attr.getInt(JobField.DataTypeID.name()));
                stmt.bindLong(9, attr.getInt(JobField.AttributeOrder.name()));
                stmt.bindString(10, attr.getString(JobField.DefaultValue.name()));
                stmt.bindLong(11, attr.getInt(JobField.PicklistHeaderID.name()));
                stmt.execute();
                stmt.clearBindings();
            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
    }
    /**
     * Follows the same pattern as saveMasterJobAttributes: fewer than four subtypes leaves the
     * table untouched; otherwise the table is cleared and refilled in one transaction, with six
     * columns per subtype.
     */
    public static void saveMasterJobSubTypes(JSONArray subtypes, Context c) {
        if (subtypes.length() < 4) {
            return;
        }
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        DbTable table = DbTable.masterJobSubType;
        SQLiteStatement stmt = db.compileStatement(table.buildReplaceSql());
        db.beginTransaction();
        db.execSQL(table.buildDeleteAllSql());
        for (int i = 0; i < subtypes.length(); i++) {
            try {
                JSONObject masterJobSubType = subtypes.getJSONObject(i);
                stmt.bindLong(1, masterJobSubType.getInt(JobField.JobSubTypeID.name()));
                stmt.bindLong(2, masterJobSubType.getInt(JobField.JobTypeID.name()));
                stmt.bindString(3, masterJobSubType.getString(JobField.Description.name()));
                stmt.bindLong(4, masterJobSubType.getInt(JobField.Disabled.name()));
                stmt.bindLong(5, masterJobSubType.getInt(JobField.IsExtraWorksJob.name()));
                stmt.bindLong(6, masterJobSubType.getInt(JobField.IsOperationsJob.name()));
                stmt.execute();
                stmt.clearBindings();
            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
    }
    /**
     * Clears and refills the master job table with a type ID and description per element, and also
     * skips arrays shorter than four.
     */
    public static void saveMasterJobs(JSONArray jobs, Context c) {
        if (jobs.length() < 4) {
            return;
        }
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        DbTable table = DbTable.masterJob;
        SQLiteStatement stmt = db.compileStatement(table.buildReplaceSql());
        db.beginTransaction();
        db.execSQL(table.buildDeleteAllSql());
        for (int i = 0; i < jobs.length(); i++) {
            try {
                JSONObject masterJob = jobs.getJSONObject(i);
                stmt.bindLong(1, masterJob.getInt(JobField.JobTypeID.name()));
                stmt.bindString(2, masterJob.getString(JobField.Description.name()));
                stmt.execute();
                stmt.clearBindings();
            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
    }

    /**
     * Writes labour timing rows after saveJobTableData has remapped their IDs. Each element is
     * first passed to three Verifier.check calls, covering the start time, the start time source
     * and the presence of the end time source key. It is then bound into the insert statement
     * built by DbTable, all in a single transaction.
     */
    public static void saveJobLabourUsedTimings(JSONArray usedTimings, Context c) {
        DbTable table = DbTable.jobLabourUsedTimings;
        saveJobTableData(table, usedTimings, c);
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(table.buildInsertSql());
        for (int i = 0; i < usedTimings.length(); i++) {
            try {
                JSONObject used = usedTimings.getJSONObject(i);

                Verifier.check(used.getLong(LabourUsedField.StartDateTime.name()) != 0,
                        "downloaded start times should never be 0",
                        logTag);
                Verifier.check(used.getLong(LabourUsedField.StartDateTimeSourceID.name()) != 0,
                        "downloaded start time source should never be 0",
                        logTag);
                Verifier.check(used.has(LabourUsedField.EndDateTimeSourceID.name()),
                        "downloaded EndTimeSource must not be null",
                        logTag);

                stmt.bindLong(1, used.getLong(LabourUsedField.LabourUsedTimingID.name()));
                stmt.bindLong(2, used.getLong(LabourUsedField.LabourUsedID.name()));
                stmt.bindLong(3, used.getInt(LabourUsedField.TeamMemberID.name()));
                stmt.bindLong(4, used.getLong(LabourUsedField.StartDateTime.name()));
                stmt.bindLong(5, used.getInt(LabourUsedField.StartDateTimeSourceID.name()));
                stmt.bindLong(6, used.getLong(LabourUsedField.EndDateTime.name()));
                // optInt binds 0 when the end time source is absent or cannot be read as an int,
                // so this column never makes the element fail.
                stmt.bindLong(7, used.optInt(LabourUsedField.EndDateTimeSourceID.name(), 0));
                stmt.bindLong(8, used.getLong(LabourUsedField.PhoneCreatedID.name()));
                stmt.execute();
                stmt.clearBindings();
            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
    }
    /**
     * Writes labour-used rows, each holding the job, team and phone-created ID, after ID
     * remapping. There is one insert per element inside a single transaction, and malformed
     * elements are logged and skipped.
     */
    public static void saveJobLabourUsed(JSONArray used, Context c) {
        DbTable table = DbTable.jobLabourUsed;
        saveJobTableData(table, used, c);
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(table.buildInsertSql());
        for (int i = 0; i < used.length(); i++) {
            try {
                JSONObject labUsed = used.getJSONObject(i);
                stmt.bindLong(1, labUsed.getInt(LabourUsedField.LabourUsedID.name()));
                stmt.bindLong(2, labUsed.getInt(LabourUsedField.JobID.name()));
                stmt.bindLong(3, labUsed.getInt(LabourUsedField.TeamID.name()));
                stmt.bindLong(4, labUsed.getLong(LabourUsedField.PhoneCreatedID.name()));
                stmt.execute();
                stmt.clearBindings();
            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
    }
    /**
     * Parses the array into SyncRecords for the given table and passes them to the matching
     * JobReportRepository remap method. Tables other than the three listed fall through the switch
     * and are neither parsed nor remapped.
     */
    private static void saveJobTableData(DbTable table, JSONArray jobs, Context c) {
        switch (table) {
            case jobReport:
                JobReportRepository.remapJobIds(c, SyncRecord.parseRecords(table, jobs));
                break;
            case jobLabourUsed:
                JobReportRepository.remapJobLabourUsedIds(c, SyncRecord.parseRecords(table, jobs));
                break;
            case jobLabourUsedTimings:
                JobReportRepository.remapJobLabourUsedTimingsIds(c, SyncRecord.parseRecords(table, jobs));
                break;
        }
    }
    /**
     * Each constant's name() is the JSON key read for a column, so renaming a constant changes
     * which field is looked up in the downloaded data.
     */
    public enum JobField {
        JobID,
        JobTypeID,
        Description,
        JobSubTypeID,
        VisitID,
        DisplayOrder,
        JobStatusID,
        ExpectedStartDate,
        ExpectedEndDate,
        Reactive,
        RequiresAccessPermit,
        AccessPermitID,
        RouteOrder,
        ClientPONumber,
        StartLatitude,
        StartLongitude,
        ActualStartDate,
        ActualEndDateTimeSourceID,
        FinishLatitude,
        FinishLongitude,
        ActualEndDate,
        ActualStartDateTimeSourceID,
        SuspendedReasonID,
        NoWorkRequired,
        CancelledReasonID,
        SuspendedRemarks,
        PhoneCreatedID,
        PhonePrimaryKey,
        NoCompliantOperatives,
        EndLatitude,
        EndLongitude,
        // masterJobAttribute
        MasterJobAttributeID,
        MasterJobSubTypeID,
        DataTypeID,
        EditorTypeID,
        EditorMask,
        DataEntryMinValue,
        DataEntryMaxValue,
        DataEntryRequired,
        PicklistHeaderID,
        OnScreenLabel,
        AttributeOrder,
        DefaultValue,
        Remarks,
        // master job subtype
        IsOperationsJob,
        IsExtraWorksJob,
        Disabled
    }
    /**
     * JSON keys for labour-used and labour timing elements, read through name() in the same way as
     * JobField.
     */
    private enum LabourUsedField {
        LabourUsedID,
        JobID,
        TeamID,
        PhoneCreatedID,
        LabourUsedTimingID,
        TeamMemberID,
        StartDateTime,
        StartDateTimeSourceID,
        EndDateTime,
        EndDateTimeSourceID,
        Remarks,
        Changed
    }
}
