/*
 * Reads and writes team members in the local SQLite database and records labour start and end
 * timings for jobs. Members of the current token's team are loaded with plain column names, while
 * readMembersWhile reads them from job rows using MEMBER_-prefixed aliases, so each read must pair
 * with the matching column list from TeamMemberColumn. observeMembers runs a login refresh first
 * and queries the table only after that refresh completes. The job methods change each Job2's
 * operatives in memory, write the matching timing rows inside transactions, and then pass the jobs
 * to VisitRepository.updateJobs.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import api.sync.SomaSyncManager;
import app.database.table.DbTable;
import app.database.table.UserRole;
import app.lansatro.GpsFix;
import app.lansatro.Job2;
import app.lansatro.TokenManager;
import app.lansatro.VisitRepository;
import app.lansatro.VisitTask;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public abstract class TeamMemberDao {

    /**
     * Columns of the team member table; the declaration order sets the order of both generated
     * select lists.
     */
    public enum TeamMemberColumn {
        MEMBER_ID, NAME, GENDER, TEAM_LEADER, IS_DEFAULT;

        /**
         * Alias used in joined queries, e.g. GENDER becomes MEMBER_GENDER.
         */
        String prefixedName() {
            return "MEMBER_" + name();
        }

        /**
         * Builds the plain select list, giving "TEAM_MEMBER.ID as
         * MEMBER_ID,NAME,GENDER,TEAM_LEADER,IS_DEFAULT", in which only MEMBER_ID is qualified and
         * aliased; these are the names readMember looks up.
         */
        public static String selectColumns() {
            final StringBuilder builder = new StringBuilder();
            int count = 0;
            for (TeamMemberColumn column : values()) {
                switch (column) {
                    case MEMBER_ID:
                        builder.append("TEAM_MEMBER.")
                                .append("ID").append(" as ");
                        break;
                    default:
                        break;
                }
                builder.append(column.name());

                // A comma follows every column but the last; with five columns, count reaches 5 on
                // IS_DEFAULT, so no comma is added there.
                if (++count != TeamMemberColumn.values().length) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }

        /**
         * Builds a fully qualified list for joins, e.g. "TEAM_MEMBER.ID as
         * MEMBER_ID,TEAM_MEMBER.NAME as MEMBER_NAME,...", matching the prefixed names
         * readMemberOrNull looks up; MEMBER_ID keeps the same alias in both lists.
         */
        public static String selectColumnsWithAliases() {
            final StringBuilder builder = new StringBuilder();
            int count = 0;
            for (TeamMemberColumn column : values()) {
                switch (column) {
                    case MEMBER_ID:
                        builder.append("TEAM_MEMBER.")
                                .append("ID").append(" as ");
                        builder.append(column.name());
                        break;
                    default:
                        builder.append("TEAM_MEMBER.")
                                .append(column.name()).append(" as ");
                        builder.append(column.prefixedName());
                        break;
                }

                if (++count != TeamMemberColumn.values().length) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }
    }

    /**
     * Each subscription starts a new login refresh, and the member array is emitted once, followed
     * by completion, only after that refresh completes.
     */
    public static Observable<VisitTask[]> observeMembers(Context context) {
        return Observable.create(emitter -> syncAndEmit(context, emitter));
    }

    /**
     * Values from the refresh go to onResult, which does nothing with them; an error goes to
     * emitError, and completion triggers the database read.
     */
    private static void syncAndEmit(Context context, ObservableEmitter<VisitTask[]> emitter) {
        SomaSyncManager.getInstance().loginRefresh(context)
                .subscribe(TeamMemberDao::onLoginSuccess,
                        throwable -> onLoginError(emitter, throwable),
                        () -> emitMembers(context, emitter));
    }

    private static void onLoginSuccess(Boolean x) {
        onResult(x);
    }

    private static void onLoginError(ObservableEmitter<VisitTask[]> emitter, Throwable throwable) {
        emitError(emitter, throwable);
    }

    private static void onResult(Boolean x) {
    }

    /**
     * Drops the error when the subscriber has already disposed.
     */
    private static void emitError(ObservableEmitter<VisitTask[]> emitter, Throwable throwable) {
        if (emitter.isDisposed())
            return;
        emitter.onError(throwable);
    }

    private static void emitMembers(Context context, ObservableEmitter<VisitTask[]> emitter) {
        emitter.onNext(loadMembers(context));
        emitter.onComplete();
    }

    /**
     * Returns the current token's team members sorted by name, or an empty array when no row
     * matches.
     */
    public static VisitTask[] loadMembers(Context context) {
        final SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        final List<VisitTask> memberList = new ArrayList<>();
        // Uses selectColumns so that the plain column names readMember looks up exist in the
        // result.
        final Cursor cursor = db.rawQuery("SELECT " + TeamMemberColumn.selectColumns() + " FROM TEAM_MEMBER " +
                "WHERE TEAM_ID = " + TokenManager.getTokenId(context) + " ORDER BY NAME;", new String[]{});
        while (cursor.moveToNext()) {
            memberList.add(readMember(cursor));
        }
        cursor.close();
        return memberList.toArray(new VisitTask[memberList.size()]);
    }

    /**
     * GENDER and IS_DEFAULT are stored as integers where 1 means true and any other value gives
     * false; TEAM_LEADER holds a role code converted by UserRole.fromCode.
     */
    private static VisitTask readMember(Cursor cursor) {
        return new VisitTask(
                cursor.getInt(cursor.getColumnIndex(TeamMemberColumn.MEMBER_ID.name())),
                cursor.getString(cursor.getColumnIndex(TeamMemberColumn.NAME.name())),
                cursor.getInt(cursor.getColumnIndex(TeamMemberColumn.GENDER.name())) == 1,
                UserRole.fromCode(cursor.getInt(cursor.getColumnIndex(TeamMemberColumn.TEAM_LEADER.name()))),
                cursor.getInt(cursor.getColumnIndex(TeamMemberColumn.IS_DEFAULT.name())) == 1
        );
    }

    // Collects the members of consecutive rows whose column fieldName still holds jobId,
    // then moves the cursor back to where it started.
    static VisitTask[] readMembersWhile(Cursor cursor, int jobId, String fieldName) {
        // Saved so the caller's cursor is left on the row it was on when passed in.
        final int jobCursorPosition = cursor.getPosition();
        final List<VisitTask> members = new ArrayList<>(10);
        // The starting row is read without checking fieldName, so it is always examined; a row
        // with a NULL member id adds nothing, and a member already in the list by VisitTask.equals
        // is not added again.
        do {
            final VisitTask member = readMemberOrNull(cursor);
            if (member != null)
                if (!members.contains(member))
                    members.add(member);
        }
        // Stops at the end of the cursor, at a NULL in fieldName, or at the first row with another
        // id; e.g. rows with job ids 7,7,8, starting at the first, give the members of the two
        // rows with 7.
        while (cursor.moveToNext()
                && !cursor.isAfterLast()
                && !cursor.isNull(cursor.getColumnIndex(fieldName))
                && cursor.getInt(cursor.getColumnIndex(fieldName)) == jobId);
        cursor.moveToPosition(jobCursorPosition);
        return members.toArray(new VisitTask[members.size()]);
    }

    /**
     * Returns null when MEMBER_ID is NULL, as on a row that carries no member.
     */
    private static VisitTask readMemberOrNull(Cursor cursor) {
        if (cursor.isNull(cursor.getColumnIndex(TeamMemberColumn.MEMBER_ID.name()))) {
            return null;
        }
        return new VisitTask(
                cursor.getInt(cursor.getColumnIndex(TeamMemberColumn.MEMBER_ID.name())),
                cursor.getString(cursor.getColumnIndex(TeamMemberColumn.NAME.prefixedName())),
                cursor.getInt(cursor.getColumnIndex(TeamMemberColumn.GENDER.prefixedName())) == 1,
                UserRole.fromCode(cursor.getInt(cursor.getColumnIndex(TeamMemberColumn.TEAM_LEADER.prefixedName()))),
                cursor.getInt(cursor.getColumnIndex(TeamMemberColumn.IS_DEFAULT.prefixedName())) == 1
        );
    }

    /**
     * Deletes every member row, whatever its team.
     */
    public static void clearMembers(Context context) {
        final MaintDatabaseHelper helper = MaintDatabaseHelper.getInstance(context);
        final SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DELETE FROM " + DbTable.teamMember.getTableName() + ";");
    }

    /**
     * Writes all members in one transaction through the table's replace statement, tagging each
     * row with the current token id; an empty array commits no rows.
     */
    public static void insertMembers(VisitTask[] taskMembers, Context context) {
        final SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        final SQLiteStatement statement = db.compileStatement(DbTable.teamMember.buildReplaceSql());
        for (VisitTask taskMember : taskMembers) {
            // Indices 1 to 6 must follow the placeholder order of the SQL from buildReplaceSql.
            statement.bindLong(1, taskMember.id);
            statement.bindLong(2, TokenManager.getTokenId(context));
            statement.bindString(3, taskMember.name);
            statement.bindLong(4, taskMember.gender ? 1 : 0);
            statement.bindLong(5, taskMember.role.getCode());
            statement.bindLong(6, taskMember.isDefault() ? 1 : 0);
            statement.execute();
            // Clearing the bindings keeps one member's values from carrying into the next
            // execution of the reused statement.
            statement.clearBindings();
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Removes the given members from each job in memory and writes an end timing for every job and
     * member pair, using the fix's time and source code, all in one transaction.
     */
    public static void linkMembers(VisitTask[] taskMembers, Job2[] jobs, Context context, GpsFix fix) {
        final SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        final SQLiteStatement statement = db.compileStatement(DbTable.buildEndOperativeTimingsSql());
        for (Job2 job : jobs) {
            job.removeOperatives(taskMembers);
            for (VisitTask member : taskMembers) {
                statement.bindLong(1, fix.time);
                statement.bindLong(2, fix.getSource().getCode());
                // The job id fills two placeholders of the end-timings SQL.
                statement.bindLong(3, job.getJobId());
                statement.bindLong(4, job.getJobId());
                statement.bindLong(5, member.id);
                statement.execute();
                statement.clearBindings();
            }
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        // Runs after the commit, so the repository receives jobs whose operatives already reflect
        // the removal.
        VisitRepository.getInstance().updateJobs(jobs);
    }

    public static void removeJobs(Job2[] jobs, Context context, GpsFix fix) {
        final SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        // Same shape as linkMembers, but writes one end-labour row per job instead of one row per
        // member.
        final SQLiteStatement statement = db.compileStatement(DbTable.buildEndLabourTimingsSql());
        for (Job2 job : jobs) {
            // Operatives are cleared in memory, and the SQL row for the same job is written right after.
            job.clearOperatives();
            statement.bindLong(1, fix.time);
            statement.bindLong(2, fix.getSource().getCode());
            statement.bindLong(3, job.getJobId());
            statement.bindLong(4, job.getJobId());
            statement.execute();
            statement.clearBindings();
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        VisitRepository.getInstance().updateJobs(jobs);
    }

    /**
     * Adds the members to each job, then inserts one job labour row per job and one timing row for
     * each member of that job.
     */
    public static void saveJobLabour(VisitTask[] members, Job2[] operativeJobs, Context context, GpsFix fix) {
        final SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        final int jobLabourCount = MaintDatabaseHelper.getInstance(context).queryFirstInt(DbTable.jobLabourUsed);
        final int memberLabourCount = MaintDatabaseHelper.getInstance(context).queryFirstInt(DbTable.jobLabourUsedTimings);
        // Both counters start two below the value queryFirstInt returns and count down, countAsc
        // once per job and countDesc once per member row; e.g. with a timing value of 0, two jobs
        // of three members each bind -2,-3,-4 and then -5,-6,-7.
        int countAsc = jobLabourCount - 2;
        int countDesc = memberLabourCount - 2;
        final SQLiteStatement jobLabourStatement = db.compileStatement(DbTable.jobLabourUsed.buildInsertIgnoreSql());
        final SQLiteStatement memberLabourStatement = db.compileStatement(DbTable.jobLabourUsedTimings.buildInsertIgnoreSql());

        for (Job2 job : operativeJobs) {
            // Each job uses two transactions, one for its labour row and one for its member timing
            // rows, so earlier jobs stay committed if a later one fails.
            db.beginTransaction();
            job.addOperatives(members);
            jobLabourStatement.bindLong(1, countAsc);
            jobLabourStatement.bindLong(2, job.getJobId());
            jobLabourStatement.bindLong(3, TokenManager.getTokenId(context));
            jobLabourStatement.bindLong(4, TokenManager.generateUniqueId(context));
            // The same counter value fills placeholders 1 and 5.
            jobLabourStatement.bindLong(5, countAsc);
            jobLabourStatement.execute();
            jobLabourStatement.clearBindings();
            db.setTransactionSuccessful();
            db.endTransaction();

            // With no fix given, each job uses the fix returned by its own getStartFix.
            final GpsFix labourJobFix = fix == null ? job.getStartFix() : fix;
            db.beginTransaction();
            for (VisitTask member : members) {
                memberLabourStatement.bindLong(1, countDesc);
                memberLabourStatement.bindLong(2, job.getJobId());
                memberLabourStatement.bindLong(3, member.id);
                memberLabourStatement.bindLong(4, labourJobFix.time);
                memberLabourStatement.bindLong(5, labourJobFix.getSource().getCode());
                memberLabourStatement.bindLong(6, TokenManager.generateUniqueId(context));
                // As in the job labour row, the counter fills both the first and the last
                // placeholder.
                memberLabourStatement.bindLong(7, countDesc);
                memberLabourStatement.execute();
                memberLabourStatement.clearBindings();
                countDesc--;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            countAsc--;
        }
        jobLabourStatement.close();
        memberLabourStatement.close();
        // Runs once all jobs are written, with their operatives already added in memory.
        VisitRepository.getInstance().updateJobs(operativeJobs);
    }


}
