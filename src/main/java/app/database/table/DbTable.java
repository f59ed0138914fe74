/*
 * Maps each local SQLite table to an enum constant with a fixed numeric code, and builds the SQL
 * text for that table: CREATE statements, inserts, replaces, guarded updates, deletes, selects and
 * orphan checks. Table names come from the constant names converted to upper underscore case, so
 * renaming a constant renames its table. Most builders switch on the constant and return a
 * statement with ? placeholders that callers bind in the listed column order. Only
 * getLastSyncDate, updateLastSync and resetChangedFlags run SQL themselves, through the shared
 * MaintDatabaseHelper instance. Rows with CHANGED = 1 are skipped by the buildReplaceSqlForUpdate
 * statements until resetChangedFlags sets them back to 0.
 */
package app.database.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.data.ClientMapper.ClientColumn;
import app.data.JobAttributeStore.JobAttributeColumn;
import app.data.JobReportRepository.JobColumn;
import app.data.MaintDatabaseHelper;
import app.data.PickListRepository.PickListColumn;
import app.data.SiteDao.SiteColumn;
import app.data.StaffDao.StaffColumn;
import app.data.TeamMemberDao.TeamMemberColumn;
import app.data.VisitQueries.VisitColumn;

import com.google.common.collect.Streams;

import java.util.List;

import app.lansatro.TokenManager;

import com.google.common.base.CaseFormat;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

/**
 * Each constant carries a numeric code that is written into TABLE_ID columns, such as
 * TEAM_LAST_SYNC.TABLE_ID, and read back through fromCode. The codes must stay unique and stable,
 * or stored rows will point at the wrong table. The 37 constants use every code from 0 to 37
 * except 8.
 */
public enum DbTable {
    notSet(0), client(1), clientContract(2), comment(3), costItem(33), costSummary(32), costSummaryJobs(34), job(9),
    jobAttribute(4), jobAttributePickListItem(5), jobAttributeReport(6),
    jobLabourUsed(11), jobLabourUsedTimings(12), jobReport(10), locker(35), lookUp(36), masterJob(13),
    masterJobAttribute(7),masterJobSubType(14),
    noAccessReport(27), operativesNonCompliant(37),
    pickListHeaders(17), pickListItem(18), pickListSpecific(19), picture(20),
    teamLastSync(31), token(29), teamMember(15), site(22), siteContract(21),
    staff(23), staffResponsibility(16), visit(24), visitReport(25), visitType(26),
    updateLog(30), wasteUsed(28);

    // Tables left out of the CREATE statements returned by allCreateStatements()
    private static final ImmutableSet<DbTable> excludedFromCreate = ImmutableSet.of(notSet, updateLog);
    /**
     * A fixed group of ten tables, in this order, exposed to callers outside the enum.
     */
    public static final DbTable[] priorityTables = new DbTable[]{visit, site, siteContract, client, clientContract, jobLabourUsed, staff, costSummary, costSummaryJobs, masterJobSubType};
    /**
     * Built once, when the enum class is initialised. This works because enum constants are
     * created before static fields, so staffResponsibility already exists here. The query already
     * ends in a WHERE clause on the responsibility TABLE_ID. That is why buildSelectWhereSql adds
     * further conditions for site with AND rather than WHERE.
     */
    private static final String siteSelectSql = "SELECT * FROM SITE INNER JOIN CLIENT_CONTRACT ON SITE.CLIENT_ID = CLIENT_CONTRACT.CLIENT_ID INNER JOIN " +
            staffResponsibility.getTableName() +
            " ON CLIENT_CONTRACT.ID = " + staffResponsibility.getTableName() +
            ".RESPONSIBLE_FOR_RECORD_ID INNER JOIN STAFF ON " + staffResponsibility.getTableName() +
            ".STAFF_ID = STAFF.ID WHERE " +
            staffResponsibility.getTableName() + ".TABLE_ID = " + ManagerRole.contractManager.getCode() + ";";
    /**
     * The persisted table code. The same value is inlined into the TEAM_LAST_SYNC statements and
     * matched by fromCode.
     */
    private int code;

    DbTable(int code) {
        this.code = code;
    }

    /**
     * Only the six report and labour tables listed get a reset statement, and each of them has a
     * CHANGED column in its CREATE statement. Every other table gets an empty string.
     */
    private String buildResetChangedSql(String idString) {
        switch (this) {
            case visitReport:
            case wasteUsed:
            case jobAttributeReport:
            case jobLabourUsed:
            case jobLabourUsedTimings:
            case jobReport:
                return buildResetChangedByIdsSql(idString);
            default:
                return "";
        }
    }

    /**
     * The table's code is inlined as a literal, so only TEAM_ID (index 1) and DATE (index 2) are
     * bound. Combined with UNIQUE(TEAM_ID,TABLE_ID) ON CONFLICT REPLACE on TEAM_LAST_SYNC, this
     * keeps one row per team and table pair.
     */
    private String buildLastSyncReplaceSql(DbTable table) {
        return "REPLACE INTO " + teamLastSync.getTableName() + "(TEAM_ID,DATE,TABLE_ID)" + "VALUES(?,?," + table.getCode() + ");";
    }

    /**
     * idString is pasted verbatim into the IN list, so the caller must supply comma-separated IDs.
     * For example, "4, 7, 9" on jobReport gives UPDATE JOB_REPORT SET CHANGED = 0 WHERE ID IN (4,
     * 7, 9);.
     */
    private String buildResetChangedByIdsSql(String idString) {
        return "UPDATE " + getTableName() + " SET CHANGED = 0 WHERE ID IN (" + idString + ");";
    }

    /**
     * Linear scan over values(). Because every code is unique, the first match is the only match.
     * An unknown code such as 8 or 99 returns notSet rather than null, so callers must check for
     * notSet themselves.
     */
    public static DbTable fromCode(int code) {
        for (DbTable table : values()) {
            if (table.getCode() == code)
                return table;
        }
        return DbTable.notSet;
    }

    /**
     * Serves as the IntFunction for Stream.toArray, so the stream yields a String[] rather than an
     * Object[].
     */
    private static String[] createStringArray(int s) {
        return new String[s];
    }

    /**
     * One placeholder, the summary ID. Setting FINALISED = 1 keeps the row out of reach of
     * buildDeleteUnfinalisedCostSummarySql.
     */
    public static String buildFinaliseCostSummarySql(){
        return "UPDATE " + DbTable.costSummary.getTableName() + " SET CHANGED = 1, FINALISED = 1 WHERE ID = ?;";
    }

    /**
     * Binds END_TIME, END_TIME_CAPTURE, END_LAT, END_LONG and then ID. It matches only rows whose
     * status is inProgress or already completed and whose cancel reason is 0 or NULL. A second
     * completion of the same job therefore overwrites the end values, while a cancelled job is
     * left untouched.
     */
    public static String buildCompleteJobSql(){
        return "UPDATE " + jobReport.getTableName() + " SET END_TIME=?,END_TIME_CAPTURE=?,END_LAT=?,END_LONG=?, STATUS = " + JobStatus.completed.getCode()
                + ", CHANGED = 1 WHERE ID = ? AND STATUS IN (" + JobStatus.inProgress.getCode() + "," + JobStatus.completed.getCode() + ") AND (CANCELLED_REASON_PKL = 0 OR CANCELLED_REASON_PKL IS NULL);";
    }

    /**
     * Binds seven values: the four end fields, the suspension reason, the comments and the ID. It
     * matches rows in the inProgress or suspended status. The row's STATUS column is not written
     * by this statement.
     */
    public static String buildSuspendJobSql(){
        return "UPDATE " + jobReport.getTableName() + " SET END_TIME=?,END_TIME_CAPTURE=?,END_LAT=?," +
                "END_LONG=?,SUSPENDED_REASON_ID_PKL =?,SUSPEND_COMMENTS=?,CHANGED = 1 WHERE ID = ? AND STATUS IN ( " + JobStatus.inProgress.getCode() + "," + JobStatus.suspended.getCode() + ");";
    }

    /**
     * Binds START_TIME, START_TIME_CAPTURE, START_LAT, START_LONG and ID. Rows in the cancelled
     * status, or with a non-zero cancel reason, are not matched.
     */
    public static String buildStartJobSql(){
        return "UPDATE " + jobReport.getTableName() + " SET START_TIME=?,START_TIME_CAPTURE=?," +
                "START_LAT=?,START_LONG=? WHERE ID = ? AND STATUS != " + JobStatus.cancelled.getCode() + " AND " +
                "(CANCELLED_REASON_PKL = 0 OR CANCELLED_REASON_PKL IS NULL);";
    }

    /**
     * Compares COST_SUMMARY.ID with COST_ITEM.VISIT_ID. Every summary with no cost items is
     * flagged NO_COSTS = 1 and its CHANGED flag is cleared. buildMarkChangedSql for costSummary
     * does the reverse.
     */
    public static String buildClearNoCostsSql(){
        return "UPDATE " + costSummary.getTableName() + " SET CHANGED = 0, NO_COSTS = 1 WHERE ID NOT IN " +
                "(SELECT DISTINCT VISIT_ID FROM " + costItem.getTableName() + ");";
    }

    /**
     * Binds END_TIME, END_TIME_CAPTURE, a job ID and a JOB_PHONE_PRIMARY_KEY. The job is matched
     * on either column. Only open timings, those still holding the END_TIME column default of 0,
     * are closed, so already-ended timings keep their times. JOB_LABOUR_USED is UNIQUE on JOB_ID,
     * so each job maps to at most one labour row.
     */
    public static String buildEndLabourTimingsSql(){
        return "UPDATE " + jobLabourUsedTimings.getTableName() + " SET END_TIME = ?, END_TIME_CAPTURE = ?" +
                ",CHANGED = 1 WHERE END_TIME = 0 AND JOB_LABOUR_USED_TIMINGS.JOB_LABOUR_USED_ID = " +
                "(SELECT JOB_LABOUR_USED.ID FROM JOB_LABOUR_USED INNER JOIN JOB " +
                "ON JOB_LABOUR_USED.JOB_ID = JOB.ID WHERE JOB.ID = ? OR JOB.JOB_PHONE_PRIMARY_KEY = ?);";
    }

    /**
     * Same as buildEndLabourTimingsSql, with a fifth placeholder for OPERATIVE_ID. Only that
     * operative's open timing is closed, and the other operatives on the job keep running.
     */
    public static String buildEndOperativeTimingsSql(){
        return "UPDATE " + jobLabourUsedTimings.getTableName() + " SET END_TIME = ?, END_TIME_CAPTURE = ?" +
                ",CHANGED = 1 WHERE END_TIME = 0 AND JOB_LABOUR_USED_TIMINGS.JOB_LABOUR_USED_ID = " +
                "(SELECT JOB_LABOUR_USED.ID FROM JOB_LABOUR_USED INNER JOIN JOB " +
                "ON JOB_LABOUR_USED.JOB_ID = JOB.ID WHERE JOB.ID = ? OR JOB.JOB_PHONE_PRIMARY_KEY = ?)" +
                " AND OPERATIVE_ID = ?;";
    }

    /**
     * One placeholder, the visit ID. Every cost item of that visit is removed.
     */
    public static String buildDeleteCostItemsSql(){
        return "DELETE FROM " + costItem.getTableName() + " WHERE VISIT_ID = ?;";
    }

    public static String buildDeleteCostSummaryJobSql(){
        return "DELETE FROM " + costSummaryJobs.getTableName() + " WHERE ID = ?;";
    }

    public static String buildDeleteCostSummarySql(){
        return "DELETE FROM " + costSummary.getTableName() + " WHERE ID = ?;";
    }

    /**
     * TextUtils.join builds the IN list. For example, ids {3, 8} give DELETE FROM
     * OPERATIVES_NON_COMPLIANT WHERE VISIT_ID IN (3, 8);.
     */
    public static String buildDeleteNonCompliantSql(Integer[] ids){
        String idString = TextUtils.join(", ", ids);
        return "DELETE FROM " + operativesNonCompliant.getTableName() + " WHERE VISIT_ID IN (" + idString + ");";
    }

    /**
     * Clears the whole table. Since COST_SUMMARY_JOBS has no key, this is the way to drop rows
     * before re-adding them with buildReplaceSql.
     */
    public static String buildDeleteAllCostSummaryJobsSql() {
        return "DELETE FROM " + costSummaryJobs.getTableName();
    }

    /**
     * A summary survives if it is finalised, flagged CHANGED, or still has any cost item whose
     * VISIT_ID equals its ID.
     */
    public static String buildDeleteUnfinalisedCostSummarySql() {
        return "DELETE FROM " + costSummary.getTableName() + " WHERE FINALISED = 0 AND CHANGED = 0 AND ID not in (SELECT DISTINCT VISIT_ID FROM " +
                costItem.getTableName() + ");";
    }

    /**
     * One placeholder, the cost summary ID. The TABLE_ID literal is fixed in the text.
     */
    public static String buildResetCostSummaryPhotosSql() {
        return "UPDATE " + picture.getTableName() + " SET TAKEN = 0 WHERE TABLE_ID = 33 AND COST_SUMMARY_ID = ?;";
    }

    /**
     * Copies values() into a mutable list, because removeAll cannot run on the array. It then maps
     * each remaining constant to its CREATE statement in declaration order. All 35 remaining
     * constants have a case in buildCreateTableSql. Every statement uses IF NOT EXISTS, so running
     * the array again leaves existing tables as they are.
     */
    public static String[] allCreateStatements() {
        List<DbTable> list = Lists.newArrayList(DbTable.values());
        list.removeAll(excludedFromCreate);
        return Streams.stream(list).map(DbTable::buildCreateTableSql).toArray(DbTable::createStringArray);
    }

    /**
     * Guava converts the constant name. For example, jobLabourUsedTimings becomes
     * JOB_LABOUR_USED_TIMINGS and lookUp becomes LOOK_UP.
     */
    public String getTableName() {
        return CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, name());
    }

    /**
     * The IFNULL wrapper makes the outer SELECT always return one row. When no sync row exists for
     * this table and the current team, the result is 0 instead of the SQLiteDoneException that
     * simpleQueryForLong throws on an empty result. The team ID and table code are concatenated
     * into the text, so a new statement is compiled on each call.
     */
    public long getLastSyncDate(Context context) {
        SQLiteStatement q = MaintDatabaseHelper.getInstance(context).getWritableDatabase().compileStatement("SELECT IFNULL((SELECT DATE FROM " + DbTable.teamLastSync.getTableName() + " WHERE TABLE_ID = " + getCode() + " AND TEAM_ID = " + TokenManager.getTokenId(context) + "),0);");
        try {
            return q.simpleQueryForLong();
        } finally {
            // Runs in finally, so the compiled statement is released even when the query throws.
            q.close();
        }
    }

    /**
     * Both statements use INSERT OR IGNORE against the UNIQUE constraints in their tables. A
     * second labour row for the same JOB_ID, or a timing with the same start, labour row and
     * operative, is silently skipped.
     */
    public String buildInsertIgnoreSql() {
        switch (this) {
            case jobLabourUsed:
                return "INSERT OR IGNORE INTO " + getTableName() + "(ID,JOB_ID,TEAM_ID,PHONE_CREATED_ID,PHONE_PRIMARY_KEY,CHANGED)VALUES(?,?,?,?,?,1);";
            case jobLabourUsedTimings:
                // The second placeholder is a JOB_ID, which the subquery resolves to
                // JOB_LABOUR_USED.ID. The labour row must therefore be inserted first; otherwise
                // JOB_LABOUR_USED_ID would be NULL, the NOT NULL column rejects it, and OR IGNORE
                // skips the row.
                return "INSERT OR IGNORE INTO " + getTableName() + "(ID,JOB_LABOUR_USED_ID,OPERATIVE_ID,START_TIME,START_TIME_CAPTURE," +
                        "PHONE_CREATED_ID,PHONE_PRIMARY_KEY,CHANGED)VALUES(?,(SELECT ID FROM JOB_LABOUR_USED WHERE JOB_ID = ?),?,?,?,?,?,1);";
            default:
                return "not implemented;";
        }
    }

    /**
     * For job and jobAttribute, the two-argument MIN takes the smaller of the lowest ID and the
     * lowest phone key, with NULL keys counted as 0. For example, IDs 5 and 9 with phone keys 0
     * and -3 give MIN(5, -3) = -3. On an empty table both subqueries are NULL, so the result is
     * NULL. Every other table simply uses min(ID).
     */
    public String buildMinIdSql() {
        return this == DbTable.job ? "SELECT MIN((SELECT min(ID) from " + getTableName() + "),(SELECT MIN(IFNULL("
                + getTableName() + ".JOB_PHONE_PRIMARY_KEY,0))from " + getTableName() + "));" :
                (this != DbTable.jobAttribute ? "SELECT min(ID) from " + getTableName() + ";" :
                        "SELECT MIN((SELECT min(ID) from " + getTableName() + "),(SELECT MIN(IFNULL(" + getTableName()
                                + ".ATTR_PHONE_PRIMARY_KEY,0))from " + getTableName() + "));");
    }

    /**
     * Runs the statement from buildResetChangedSql with the caller's comma-separated ID list. Once
     * CHANGED is back to 0, the buildReplaceSqlForUpdate statements may overwrite those rows
     * again.
     */
    public void resetChangedFlags(Context context, String idArray) {
        MaintDatabaseHelper.getInstance(context).getWritableDatabase().execSQL(buildResetChangedSql(idArray));
    }

    public String buildUpdateSql() {
        switch (this) {
            case costItem:
                // Binds the four values and then the ID last.
                return "UPDATE " + getTableName() + " SET COST_TYPE = ?, COST_ITEM = ?, COST_AMOUNT = ?,REMARKS = ? WHERE ID = ?;";
            case costSummary:
                // Binds seven columns, with ID as the eighth placeholder.
                return "UPDATE " + getTableName() + " SET SITE_CONTRACT_ID = ?, VISIT_CATEGORY_ID = ?, VISIT_TYPE_ID = ?, TENDER_ID = ?, END_DATE = ?, VISIT_NO = ?, TEAM_ID = ? WHERE ID = ?";
            default:
                return "not implemented;";
        }
    }

    public String buildMarkChangedSql() {
        switch (this) {
            case jobReport:
                // Fourteen placeholders: STATUS through NO_WORK_REQUIRED in order, then ID.
                // CHANGED is set to 1 so later guarded updates skip the row.
                return "UPDATE " + getTableName() + " SET STATUS = ?, START_TIME= ?,START_TIME_CAPTURE = ?,END_TIME = ?," +
                        "END_TIME_CAPTURE = ?,START_LAT = ?,START_LONG = ?,END_LAT = ?,END_LONG = ?,CANCELLED_REASON_PKL = ?," +
                        "SUSPENDED_REASON_ID_PKL = ?,SUSPEND_COMMENTS =?,NO_WORK_REQUIRED = ?, CHANGED = 1 WHERE ID = ?;";
            case jobLabourUsedTimings:
                // Binds END_TIME, END_TIME_CAPTURE and a JOB_ID. Every timing under that job's
                // labour row is updated, whatever its operative, and CHANGED is not touched.
                return "UPDATE " + getTableName() + " SET END_TIME = ?, END_TIME_CAPTURE = ? WHERE JOB_LABOUR_USED_ID =" +
                        "(SELECT ID FROM JOB_LABOUR_USED WHERE JOB_ID = ?);";
            case jobAttributeReport:
                // Binds VALUE, ID and PHONE_CREATED_ID. The PHONE_CREATED_ID > 0 guard stops a
                // bound 0, the column default, from matching every row that still holds the
                // default.
                return "UPDATE " + jobAttributeReport.getTableName() + " SET VALUE = ?, CHANGED = 1 WHERE ID = ? OR " +
                        "(PHONE_CREATED_ID = ? AND PHONE_CREATED_ID > 0);";
            case costSummary:
                // Undoes buildClearNoCostsSql for one summary: it is flagged as changed and as
                // having costs.
                return "UPDATE " + getTableName() + " SET CHANGED = 1, NO_COSTS = 0 WHERE ID = ?;";
            case visitReport:
                // Fourteen placeholders ending with ID. ACCIDENT_ON_SITE, ACCIDENT_COMMENTS and
                // COMMENT are written here but not by the guarded visitReport update below.
                return "UPDATE " + getTableName() + " SET STATUS = ?,NO_ONE_TO_SIGN = ?,EXPECTED_START = ?, EXPECTED_END = ?, START =?," +
                        "END = ?,START_CAPTURE = ?, END_CAPTURE = ?,MANAGER_NOTES = ?,MANAGER_NAME = ?,ACCIDENT_ON_SITE = ?," +
                        " ACCIDENT_COMMENTS = ?,COMMENT = ?,CHANGED = 1 WHERE ID = ?";
            default:
                return "not implemented;";
        }
    }

    /**
     * Despite the name these are UPDATE statements. Each is guarded by CHANGED = 0, so a row
     * flagged CHANGED = 1 is left as it is until resetChangedFlags clears the flag.
     */
    public String buildReplaceSqlForUpdate() {
        switch (this) {
            case jobReport:
                // Same thirteen SET placeholders as buildMarkChangedSql, then ID. Rows with STATUS
                // 120 or CHANGED = 1 are not matched, and CHANGED itself stays 0.
                return "UPDATE " + getTableName() + " SET STATUS = ?, START_TIME= ?,START_TIME_CAPTURE = ?,END_TIME = ?," +
                        "END_TIME_CAPTURE = ?,START_LAT = ?,START_LONG = ?,END_LAT = ?,END_LONG = ?,CANCELLED_REASON_PKL = ?," +
                        "SUSPENDED_REASON_ID_PKL = ?,SUSPEND_COMMENTS =?,NO_WORK_REQUIRED = ? WHERE ID = ? AND STATUS != 120 AND CHANGED = 0 " +
                        ";";
            case jobAttributeReport:
                // Binds VALUE and ID. It only takes effect on rows whose CHANGED is 0.
                return "UPDATE " + jobAttributeReport.getTableName() + " SET VALUE = ? WHERE ID = ? AND CHANGED = 0;";
            case visitReport:
                // Twelve placeholders: ten SET values, then a flag compared with > 0, then ID. The
                // row is updated when CHANGED = 0 and either STATUS <= 60 with END 0 or NULL, or
                // the flag is above 0. For example, with END already set and the flag 0 nothing
                // changes; with flag 1 the same row is overwritten.
                return "UPDATE " + getTableName() + " SET STATUS = ?,NO_ONE_TO_SIGN = ?,EXPECTED_START = ?, EXPECTED_END = ?, " +
                        "START =?,END = ?,START_CAPTURE = ?, END_CAPTURE = ?,MANAGER_NOTES = ?,MANAGER_NAME = ? WHERE ((STATUS <= 60" +
                        " AND (END == 0 OR END IS NULL) AND CHANGED = 0 ) OR (? > 0 AND CHANGED = 0)) AND ID = ?;";
            default:
                return "not implemented;";
        }
    }

    /**
     * The statement writes the current team ID at index 1 and the given date at index 2, with this
     * table's code inlined by buildLastSyncReplaceSql. getLastSyncDate reads the same row back.
     */
    public void updateLastSync(long date, Context context) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement q = db.compileStatement(buildLastSyncReplaceSql(this));
        q.bindLong(1, TokenManager.getTokenId(context));
        q.bindLong(2, date);
        q.execute();
        q.close();
        // Without this call endTransaction would roll the write back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public String buildDeleteAllSql() {
        return "DELETE FROM " + getTableName() + ";";
    }

    /**
     * Each case uses CREATE TABLE IF NOT EXISTS. Only allCreateStatements collects them, and it
     * skips notSet and updateLog.
     */
    public String buildCreateTableSql() {
        switch (this) {
            case client:
                // ID INTEGER PRIMARY KEY aliases the SQLite rowid here and in the other tables. An
                // insert that leaves ID out therefore gets the next rowid.
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY, NAME TEXT);";
            case comment:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY, COMMENT TEXT," +
                        "CREATED_BY_ID INTEGER DEFAULT(0), RECORD_ID INTEGER, TABLE_ID INTEGER, DATE DATE);";
            case job:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY,"
                        + " TEAM_ID INTEGER NOT NULL,JOB_SUB_TYPE_ID INTEGER, VISIT_ID INTEGER NOT NULL,"
                        + "EXPECTED_START DATE,EXPECTED_END DATE,REACTIVE INTEGER,REQUIRES_ACCESS_PERMIT " +
                        "INTEGER, ACCESS_PERMIT_ID INTEGER,ROUTE_ORDER INTEGER, " +
                        "CLIENT_PO TEXT, JOB_PHONE_PRIMARY_KEY INTEGER DEFAULT(0), NO_COMPLIANT_OPERATIVES INTEGER DEFAULT(0));";
                case jobAttribute:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY, MASTER_JOB_ATTRIBUTE_ID INTEGER," +
                        " JOB_ID INTEGER, DESCRIPTION TEXT,EDITOR_TYPE TEXT, MIN_VALUE TEXT, MAX_VALUE TEXT, " +
                        "MANDATORY INTEGER, ORDER_BY INTEGER, DEFAULT_VALUE TEXT, DATA_TYPE INTEGER,PKL_HEADER_ID INTEGER," +
                        "ATTR_PHONE_PRIMARY_KEY INTEGER DEFAULT(0));";
            case jobAttributePickListItem:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY," +
                        "HEADER_ID INTEGER, DESCRIPTION TEXT, ORDER_BY INTEGER,VALUE INTEGER,ACTIVE INTEGER);";
            case jobAttributeReport:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() +
                        "(ID INTEGER PRIMARY KEY, PHONE_CREATED_ID INTEGER DEFAULT(0),VALUE TEXT DEFAULT(''),CHANGED INTEGER DEFAULT(0));";
            case locker:
                // UNIQUE(KEY) gives one row per key, so a REPLACE on an existing key swaps that
                // row out.
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY, KEY TEXT,VALUE TEXT,UNIQUE(KEY));";
            case lookUp:
                // Keyed by JOB_ID rather than ID.
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(JOB_ID INTEGER PRIMARY KEY,GUID TEXT,PHONE_PRIMARY_KEY INTEGER);";
            case pickListHeaders:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY,DESCRIPTION TEXT);";
            case pickListItem:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY," +
                        "HEADER_ID INTEGER, DESCRIPTION TEXT,ORDER_BY INTEGER);";
            case pickListSpecific:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY," +
                        "ITEM_ID INTEGER, TYPE_ID INTEGER,DESCRIPTION TEXT, ORDER_BY INTEGER, UNIQUE(ITEM_ID,TYPE_ID));";
            case picture:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY,TOKEN TEXT NOT NULL, RECORD_ID INTEGER," +
                        "TABLE_ID INTEGER, PHOTO_TYPE INTEGER,IMAGE_URL TEXT,TAKEN DATE, LATITUDE REAL, LONGITUDE REAL," +
                        "TIME_CAPTURE INTEGER,STATUS INTEGER,PHONE_CREATED_ID INTEGER DEFAULT(0),LAST_UPLOAD_TIME INTEGER DEFAULT(0));";
            case teamMember:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY,TEAM_ID INTEGER,NAME TEXT,IMAGE_URL TEXT," +
                        " GENDER INTEGER, TEAM_LEADER INTEGER,IS_DEFAULT DEFAULT(0));";
            case token:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY, TOKEN TEXT,USER_NAME TEXT,CURRENT INTEGER DEFAULT(0));";
            case teamLastSync:
                // The ON CONFLICT REPLACE clause keeps a single sync row per team and table code,
                // even for a plain INSERT.
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY,DATE DATE," +
                        "TEAM_ID INTEGER,TABLE_ID INTEGER,UNIQUE(TEAM_ID,TABLE_ID) ON CONFLICT REPLACE);";
            case masterJobSubType:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY,DESCRIPTION TEXT, JOB_MASTER_ID INTEGER);";
            case masterJob:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY," +
                        "DESCRIPTION TEXT);";
            case masterJobAttribute:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY," +
                        " DESCRIPTION TEXT, EDITOR_TYPE INTEGER, MIN_VALUE INTEGER, MAX_VALUE INTEGER, MANDATORY INTEGER," +
                        "ORDER_BY INTEGER, DEFAULT_VALUE TEXT, DATA_TYPE INTEGER, MASTER_JOB_SUB_TYPE INTEGER,PKL_HEADER_ID INTEGER DEFAULT(0));";
            case jobReport:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY," +
                        "STATUS INTEGER DEFAULT(0),START_TIME DATE,START_TIME_CAPTURE INTEGER,END_TIME DATE," +
                        " END_TIME_CAPTURE INTEGER,START_LAT REAL, START_LONG REAL,END_LAT REAL, END_LONG REAL," +
                        " COMMENTS INTEGER,CANCELLED_REASON_PKL INTEGER,PHONE_CREATED_ID INTEGER DEFAULT(0), SUSPENDED_REASON_ID_PKL INTEGER DEFAULT (0),SUSPEND_COMMENTS TEXT,NO_WORK_REQUIRED " +
                        "INTEGER DEFAULT(0),CHANGED INTEGER DEFAULT(0));";
            case jobLabourUsed:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY,JOB_ID INTEGER," +
                        "TEAM_ID INTEGER,PHONE_CREATED_ID INTEGER,CHANGED INTEGER " +
                        "DEFAULT(0),PHONE_PRIMARY_KEY INTEGER DEFAULT(0),UNIQUE(JOB_ID));";
            case jobLabourUsedTimings:
                // END_TIME defaults to 0, which the end-timing statements use to find open
                // timings. The three-column UNIQUE stops duplicate starts for the same operative
                // and labour row.
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY,JOB_LABOUR_USED_ID INTEGER NOT NULL," +
                        "OPERATIVE_ID INTEGER, START_TIME DATE,START_TIME_CAPTURE INTEGER,END_TIME DATE DEFAULT(0),END_TIME_CAPTURE " +
                        "INTEGER,PHONE_CREATED_ID INTEGER,CHANGED INTEGER DEFAULT(0),PHONE_PRIMARY_KEY INTEGER DEFAULT(0),UNIQUE(START_TIME,JOB_LABOUR_USED_ID,OPERATIVE_ID));";
            case site:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY, CLIENT_ID INTEGER, NAME TEXT," +
                        " ADDRESS1 TEXT, ADDRESS2 TEXT, ADDRESS3 TEXT,ADDRESS4 TEXT,ADDRESS5 TEXT,POSTCODE TEXT," +
                        "LATITUDE REAL,LONGITUDE REAL);";
            case clientContract:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY, CLIENT_ID INTEGER," +
                        " CLIENT_INSTRUCTIONS TEXT, ACTIVE INTEGER);";
            case siteContract:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY,CLIENT_CONTRACT_ID INTEGER, " +
                        "SITE_ID INTEGER,SITE_INSTRUCTIONS TEXT, START DATE,END DATE,ACTIVE INTEGER);";
            case staffResponsibility:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY, STAFF_ID INTEGER," +
                        " RESPONSIBLE_FOR_RECORD_ID INTEGER, TABLE_ID INTEGER,RESPONSIBILITY_TYPE_ID INTEGER,PERSON_TYPE INTEGER);";
            case staff:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY,FIRST_NAME TEXT, LAST_NAME TEXT, EMAIL TEXT, MOBILE TEXT);";
            case visit:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY," +
                        " SITE_CONTRACT_ID INTEGER,CATEGORY_PKL INTEGER, " +
                        "VISIT_TYPE INTEGER,TEAM_ID INTEGER, DAYS_SEPARATION INTEGER,VISIT_NUMBER INTEGER,FRIENDLY_VISIT_NUMBER TEXT,RE_WORK INTEGER DEFAULT(0),WORK_NUMBER TEXT,PHONE_CREATED_ID " +
                        "INTEGER DEFAULT(0),PHONE_PRIMARY_KEY INTEGER DEFAULT(0));";
            case visitType:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY,NAME TEXT, " +
                        "SKIP_START_LOCATION INTEGER, SKIP_END_LOCATION INTEGER, SKIP_OPS_OPN_SITE INTEGER," +
                        " SKIP_BEFORE_PICTURES INTEGER, SKIP_AFTER_PICTURES INTEGER, SKIP_ACCIDENT_DATA INTEGER, SKIP_WASTE_DATA INTEGER," +
                        "SKIP_SPRAYING_DATA INTEGER, SKIP_SIGNATURE_DATA INTEGER,SKIP_COMPLETION_NOTES INTEGER," +
                        " VISIT_ID INTEGER,GPS_TIME DATE);";
            case visitReport:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY," +
                        " STATUS INTEGER DEFAULT(0), NO_ONE_TO_SIGN INTEGER INTEGER DEFAULT(0)," +
                        " ACCIDENT_ON_SITE INTEGER DEFAULT(0), ACCIDENT_COMMENTS TEXT DEFAULT ('')," +
                        "START DATE,EXPECTED_START DATE, EXPECTED_END DATE, VISIT_END_LAT REAL, VISIT_END_LONG REAL," +
                        "END DATE, START_CAPTURE INTEGER, END_CAPTURE INTEGER,PHONE_CREATED_ID INTEGER " +
                        "INTEGER DEFAULT(0),COMMENT TEXT DEFAULT (''),MANAGER_NAME TEXT DEFAULT (''),MANAGER_NOTES TEXT DEFAULT (''),CHANGED INTEGER DEFAULT(0));";
            case noAccessReport:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY," +
                        " VISIT_ID INTEGER,TIME DATE,TIME_CAPTURE INTEGER, NO_ACCESS_REASON_ID_PKL INTEGER," +
                        "LATITUDE REAL,LONGITUDE REAL,COMMENTS TEXT,PHONE_CREATED_ID INTEGER " +
                        "DEFAULT(0),CHANGED INTEGER DEFAULT(0));";
            case operativesNonCompliant:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(OPERATIVE_ID INTEGER NOT NULL, JOB_ID INTEGER NOT NULL," +
                        " VISIT_ID INTEGER NOT NULL, REASON TEXT, ATTEMPTED_START_DATE INTEGER, PRIMARY KEY(OPERATIVE_ID, JOB_ID, VISIT_ID));";
            case wasteUsed:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY," +
                        " WASTE_TYPE_ID INTEGER, TABLE_ID INTEGER,RECORD_ID INTEGER," +
                        "WASTE_DISPOSAL_CENTRE_ID INTEGER,AMOUNT_USED REAL,UNIT_PKL INTEGER,PHONE_CREATED_ID INTEGER " +
                        "DEFAULT(0), CHANGED INTEGER DEFAULT(0),WASTE_PHONE_PRIMARY_KEY INTEGER" +
                        " DEFAULT(0),COMMENT TEXT);";
            case costItem:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY," +
                        " VISIT_ID INTEGER, COST_TYPE INTEGER, COST_ITEM INTEGER, COST_AMOUNT" +
                        " INTEGER, REMARKS TEXT, CHANGED INTEGER DEFAULT(0));";
            case costSummary:
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER PRIMARY KEY," +
                        " VISIT_NO INTEGER, VISIT_CATEGORY_ID INTEGER, VISIT_TYPE_ID INTEGER, TENDER_ID INTEGER, " +
                        "SITE_CONTRACT_ID INTEGER, END_DATE DATE, NO_COSTS INTEGER DEFAULT(1), CHANGED INTEGER DEFAULT(0), FINALISED INTEGER DEFAULT(0));";
            case costSummaryJobs:
                // No primary key or UNIQUE constraint, so the same ID and sub type pair can be
                // stored more than once.
                return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(ID INTEGER, SUB_TYPE_ID INTEGER);";
            default:
                return "ERROR this is not implemented;";
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * INSERT OR IGNORE leaves an existing row with the same key untouched. Statements that omit
     * ID, such as comment and picture, always get a new rowid.
     */
    public String buildInsertSql() {
        String prefix = "INSERT OR IGNORE INTO " + getTableName();
        switch (this) {
            case comment:
                return prefix + "(COMMENT,CREATED_BY_ID,RECORD_ID,TABLE_ID,DATE)VALUES(?,?,?,?,?);";
            case costItem:
                return prefix + "(ID,VISIT_ID)VALUES(?,?);";
            case costSummary:
                return prefix + "(ID)VALUES(?);";
            case token:
                return prefix + "(ID,TOKEN,USER_NAME,CURRENT)VALUES(?,?,?,?);";
            case picture:
                return "INSERT OR IGNORE INTO "+getTableName()+"(RECORD_ID,TABLE_ID,PHOTO_TYPE," +
                        "IMAGE_URL,TAKEN,LATITUDE,LONGITUDE,TIME_CAPTURE,STATUS,TEAM_ID)VALUES(?,?,?,?,?,?,?,?,?,?);";
            case visitReport:
                return prefix + "(ID,START,END,START_CAPTURE,END_CAPTURE)VALUES(?,?,?,?,?);";
            case jobReport:
                return prefix + "(ID,STATUS, START_LAT, START_LONG, START_TIME, START_TIME_CAPTURE,END_LAT, END_LONG," +
                        "END_TIME, END_TIME_CAPTURE)VALUES(?,?,?,?,?,?,?,?,?,?);";
            case jobAttributeReport:
                return prefix + "(ID)VALUES(?);";
            case jobLabourUsed:
                return prefix + "(ID,JOB_ID,TEAM_ID,PHONE_CREATED_ID)VALUES(?,?,?,?);";
            case jobLabourUsedTimings:
                return prefix + "(ID,JOB_LABOUR_USED_ID,OPERATIVE_ID,START_TIME,START_TIME_CAPTURE,END_TIME," +
                        "END_TIME_CAPTURE,PHONE_CREATED_ID)VALUES(?,?,?,?,?,?,?,?);";
            case wasteUsed:
                return prefix + "(ID,WASTE_TYPE_ID,TABLE_ID,RECORD_ID,WASTE_DISPOSAL_CENTRE_ID," +
                        "AMOUNT_USED,UNIT_PKL,PHONE_CREATED_ID,COMMENT)VALUES(?,?,?,?,?,?,?,?,?);";

            default:
                return "not Implemented;";
        }
    }

    /**
     * Each case returns one column of referenced IDs whose target row is missing, such as client
     * IDs used by CLIENT_CONTRACT but absent from CLIENT. Several cases add > 0 so that zero and
     * negative references are not reported.
     */
    public String buildOrphanCheckSql() {
        switch (this) {
            case client:
                return "SELECT DISTINCT CLIENT_CONTRACT.CLIENT_ID from CLIENT_CONTRACT WHERE " +
                        "CLIENT_CONTRACT.CLIENT_ID NOT IN (SELECT CLIENT.ID FROM CLIENT);";
            case costSummary:
                return "SELECT DISTINCT SITE_CONTRACT_ID from " + DbTable.costSummary.getTableName() +
                        " WHERE SITE_CONTRACT_ID not in (SELECT DISTINCT ID FROM SITE_CONTRACT);";
            case costSummaryJobs:
                return "SELECT DISTINCT SUB_TYPE_ID from " + DbTable.costSummaryJobs.getTableName() +
                        " WHERE SUB_TYPE_ID not in (SELECT DISTINCT ID from MASTER_JOB_SUB_TYPE);";
            case jobLabourUsed:
                // Unlike the others, this returns VISIT_REPORT IDs. It picks ended visits with a
                // job whose report STATUS is 120 but which has no JOB_LABOUR_USED row, found
                // through the LEFT JOIN with a NULL ID.
                return "SELECT DISTINCT VISIT_REPORT.ID from VISIT_REPORT INNER JOIN JOB ON JOB.VISIT_ID" +
                        " = VISIT_REPORT.ID INNER JOIN JOB_REPORT ON JOB.ID = JOB_REPORT.ID AND JOB_REPORT" +
                        ".STATUS = 120 LEFT JOIN JOB_LABOUR_USED on  JOB_LABOUR_USED.JOB_ID" +
                        " = JOB.ID WHERE VISIT_REPORT.END > 0 AND JOB_LABOUR_USED.ID IS NULL AND VISIT_REPORT.ID > 0;";
            case masterJob:
                return "SELECT DISTINCT JOB_MASTER_ID from MASTER_JOB_SUB_TYPE WHERE JOB_MASTER_ID not in" +
                        "(SELECT DISTINCT ID from MASTER_JOB) AND JOB_MASTER_ID > 0;";
            case masterJobSubType:
                return "SELECT DISTINCT JOB.JOB_SUB_TYPE_ID from JOB WHERE JOB.JOB_SUB_TYPE_ID not IN" +
                        "(SELECT DISTINCT MASTER_JOB_SUB_TYPE.ID from MASTER_JOB_SUB_TYPE)" +
                        " AND JOB.JOB_SUB_TYPE_ID > 0;";
            case clientContract:
                return "SELECT SITE_CONTRACT.CLIENT_CONTRACT_ID from SITE_CONTRACT WHERE SITE_CONTRACT" +
                        ".CLIENT_CONTRACT_ID NOT IN (SELECT ID FROM CLIENT_CONTRACT) AND SITE_CONTRACT" +
                        ".CLIENT_CONTRACT_ID > 0;";
            case visit:
                return "SELECT * from ((Select VISIT.SITE_CONTRACT_ID from visit WHERE VISIT.SITE_CONTRACT_ID " +
                        "not in (SELECT SITE_CONTRACT.ID from SITE_CONTRACT)),(SELECT VISIT_ID FROM JOB WHERE TEAM_ID IS NULL));";
            case site:
                return "Select SITE_CONTRACT.SITE_ID from SITE_CONTRACT WHERE SITE_CONTRACT" +
                        ".SITE_ID NOT IN (SELECT SITE.ID FROM SITE) AND SITE_CONTRACT" +
                        ".SITE_ID > 0;";
            case staff:
                return "SELECT DISTINCT STAFF_ID from STAFF_RESPONSIBILITY WHERE STAFF_ID NOT IN " +
                        "(SELECT DISTINCT ID from STAFF) AND STAFF_ID > 0;";
            case siteContract:
                return "SELECT SITE_CONTRACT_ID FROM VISIT WHERE SITE_CONTRACT_ID NOT IN (" +
                        "SELECT DISTINCT ID FROM SITE_CONTRACT" +
                        ");";
            default:
                return "error";
        }
    }

    /**
     * REPLACE deletes any row with the same key before inserting. Columns not listed fall back to
     * their defaults rather than keeping their old values.
     */
    public String buildReplaceSql() {
        String prefix = "REPLACE INTO " + getTableName();
        switch (this) {
            case comment:
                return prefix + "(ID,COMMENT,CREATED_BY_ID,RECORD_ID,TABLE_ID,DATE)VALUES(?,?,?,?,?,?);";
            case costSummaryJobs:
                // COST_SUMMARY_JOBS has no key, so nothing ever conflicts and each call adds a
                // row.
                return prefix + "(ID,SUB_TYPE_ID)VALUES(?,?);";
            case staff:
                return prefix + "(ID,FIRST_NAME,LAST_NAME,EMAIL,MOBILE)VALUES(?,?,?,?,?);";
            case pickListHeaders:
                return prefix + "(ID,DESCRIPTION)VALUES(?,?);";
            case client:
                return prefix + "(ID,NAME,DISABLE_SELECT_ALL) VALUES(?,?,?);";
            case clientContract:
                return prefix + "(ID,CLIENT_ID, CLIENT_INSTRUCTIONS, ACTIVE)VALUES(?,?,?,?);";
            case siteContract:
                return prefix + "(ID,CLIENT_CONTRACT_ID,SITE_ID,SITE_INSTRUCTIONS,START,END,ACTIVE)VALUES(?,?,?,?,?,?,?);";
            case pickListItem:
                return prefix + "(ID,HEADER_ID,DESCRIPTION,ORDER_BY,CODE,INTEGER_ONE,INTEGER_TWO)VALUES(?,?,?,?,?,?,?);";
            case site:
                return prefix + "(ID, CLIENT_ID,NAME,ADDRESS1, ADDRESS2, ADDRESS3, " +
                        "ADDRESS4,ADDRESS5,POSTCODE,LATITUDE,LONGITUDE,SITE_TEXT)VALUES(?,?,?,?,?,?,?,?,?,?,?,?);";
            case pickListSpecific:
                return prefix + "(ITEM_ID,TYPE_ID,DESCRIPTION,ORDER_BY,CODE,INTEGER_ONE,INTEGER_TWO)VALUES(?,?,?,?,?,?,?);";
            case noAccessReport:
                // No ID is bound and CHANGED is written as 1. Each call therefore adds a new
                // flagged row unless the rowid collides.
                return prefix + "(VISIT_ID,TIME,TIME_CAPTURE,LATITUDE,LONGITUDE,NO_ACCESS_REASON_ID_PKL,COMMENTS,PHONE_CREATED_ID,CHANGED)VALUES(?,?,?,?,?,?,?,?,1);";
            case operativesNonCompliant:
                return prefix + "(OPERATIVE_ID,JOB_ID,VISIT_ID,REASON,ATTEMPTED_START_DATE)VALUES(?,?,?,?,?)";
            case teamMember:
                return prefix + "(ID,TEAM_ID,NAME,GENDER,TEAM_LEADER,IS_DEFAULT)VALUES(?,?,?,?,?,?);";
            case teamLastSync:
                // Unlike buildLastSyncReplaceSql, TABLE_ID is bound here as the third placeholder
                // rather than inlined.
                return prefix + "(TEAM_ID,DATE,TABLE_ID)VALUES(?,?,?);";
            case visitType:
                return prefix + "(ID,NAME,SKIP_START_LOCATION,SKIP_END_LOCATION, SKIP_OPS_OPN_SITE, " +
                        "SKIP_BEFORE_PICTURES, SKIP_AFTER_PICTURES, SKIP_ACCIDENT_DATA, SKIP_WASTE_DATA," +
                        "SKIP_SPRAYING_DATA, SKIP_SIGNATURE_DATA,SKIP_COMPLETION_NOTES,VISIT_ID, GPS_TIME) " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            case staffResponsibility:
                return prefix + "(ID,STAFF_ID,RESPONSIBLE_FOR_RECORD_ID , TABLE_ID, RESPONSIBILITY_TYPE_ID,PERSON_TYPE)VALUES(?,?,?,?,?,?);";
            case jobAttribute:
                return prefix + "(ID,MASTER_JOB_ATTRIBUTE_ID,JOB_ID, DESCRIPTION,EDITOR_TYPE,MIN_VALUE, " +
                        "MAX_VALUE, MANDATORY,ORDER_BY,DEFAULT_VALUE,DATA_TYPE,PKL_HEADER_ID,ATTR_PHONE_PRIMARY_KEY)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);";
            case jobAttributePickListItem:
                return prefix + "(ID,HEADER_ID,DESCRIPTION,ORDER_BY,VALUE,ACTIVE)VALUES(?,?,?,?,?,?);";
            case masterJobSubType:
                return prefix + "(ID,JOB_MASTER_ID,DESCRIPTION,DISABLED,IS_EXTRA_WORKS,IS_OPERATIONS)VALUES(?,?,?,?,?,?);";
            case masterJob:
                return prefix + " (ID,DESCRIPTION)VALUES(?,?);";
            case visit:
                return prefix + "(ID,SITE_CONTRACT_ID,CATEGORY_PKL, VISIT_TYPE,DAYS_SEPARATION,VISIT_NUMBER,FRIENDLY_VISIT_NUMBER,RE_WORK,WORK_NUMBER,TENDER_ID, TENDER_DESCRIPTION)VALUES(?,?,?,?,?,?,?,?,?,?,?);";
            case wasteUsed:
                // CHANGED is written as the literal 1 after the nine bound values.
                return prefix + "(ID,WASTE_TYPE_ID,TABLE_ID,RECORD_ID,WASTE_DISPOSAL_CENTRE_ID,AMOUNT_USED,UNIT_PKL,PHONE_CREATED_ID,COMMENT,CHANGED)VALUES(?,?,?,?,?,?,?,?,?,1);";
            case masterJobAttribute:
                return prefix + "(ID,MASTER_JOB_SUB_TYPE,DESCRIPTION,EDITOR_TYPE,MIN_VALUE,MAX_VALUE,MANDATORY," +
                        "DATA_TYPE,ORDER_BY,DEFAULT_VALUE,PKL_HEADER_ID)VALUES(?,?,?,?,?,?,?,?,?,?,?);";
            case job:
                return prefix + "(ID, TEAM_ID,JOB_SUB_TYPE_ID,VISIT_ID,EXPECTED_START,EXPECTED_END,REACTIVE," +
                        "REQUIRES_ACCESS_PERMIT,ACCESS_PERMIT_ID,ROUTE_ORDER,CLIENT_PO,JOB_PHONE_PRIMARY_KEY," +
                        "NO_COMPLIANT_OPERATIVES)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);";
            default:
                return "error not implemented;";
        }
    }

    /**
     * Tables without their own case fall back to SELECT * with a trailing semicolon, which
     * buildSelectWhereSql strips.
     */
    public String buildSelectSql() {
        switch (this) {
            case job:
                // The inner joins return only jobs that have a JOB_REPORT row and a sub type
                // linked to a master job.
                return "SELECT " + JobColumn.selectAllExceptChanged() + "," +
                        JobAttributeColumn.fullSelectList() + "," +
                        PickListColumn.buildColumnList() + " FROM JOB INNER JOIN JOB_REPORT on JOB.ID = JOB_REPORT.ID INNER JOIN MASTER_JOB_SUB_TYPE ON JOB.JOB_SUB_TYPE_ID = MASTER_JOB_SUB_TYPE.ID INNER JOIN MASTER_JOB" +
                        " ON MASTER_JOB.ID = MASTER_JOB_SUB_TYPE.JOB_MASTER_ID;";
            case site:
                return siteSelectSql;
            case client:
                // Joins through a staff responsibility whose RESPONSIBILITY_TYPE_ID is 31. A
                // client yields one row per matching contract and responsibility.
                return "SELECT " + ClientColumn.aliasedSelectList() + " FROM CLIENT INNER JOIN " +
                        "Client_Contract ON CLIENT.ID = CLIENT_CONTRACT.CLIENT_ID INNER JOIN STAFF_RESPONSIBILITY ON STAFF_RESPONSIBILITY.RESPONSIBILITY_TYPE_ID" +
                        " = 31 AND STAFF_RESPONSIBILITY.RESPONSIBLE_FOR_RECORD_ID = CLIENT_CONTRACT.ID INNER JOIN STAFF ON STAFF.ID = STAFF_ID ;";
            case visit:
                // Every join is inner, so a visit appears only when its report, site contract,
                // site, client, client contract, responsibility and staff rows all exist. It
                // yields one row per responsibility matched.
                return "SELECT " + VisitColumn.joinColumnNames() + "," + SiteColumn.getSelectColumns() + "," +
                        ClientColumn.aliasedSelectList() + ", " + StaffColumn.getStaffColumns() + " FROM VISIT INNER JOIN VISIT_REPORT ON VISIT.ID = VISIT_REPORT.ID INNER JOIN SITE_CONTRACT ON SITE_CONTRACT_ID = SITE_CONTRACT.ID INNER JOIN " +
                        "SITE on SITE_ID = SITE.ID INNER JOIN CLIENT on SITE.CLIENT_ID = CLIENT.ID INNER JOIN CLIENT_CONTRACT on CLIENT.ID = CLIENT_CONTRACT.CLIENT_ID INNER JOIN STAFF_RESPONSIBILITY" +
                        " on STAFF_RESPONSIBILITY.RESPONSIBLE_FOR_RECORD_ID = CLIENT_CONTRACT.ID INNER JOIN STAFF on STAFF.ID = STAFF_ID;";
                default:
                return "SELECT * FROM " + getTableName() + ";";
        }
    }

    public String buildSelectWhereSql(String where) {
        switch (this) {
            case site:
            case client:
                // Strips the trailing semicolon with a regex anchored to the end, then joins the
                // caller's condition with AND. The site query already ends in a WHERE clause.
                return buildSelectSql().replaceFirst(";$", "") + " AND " + where + ";";
            case job:
                // Left joins keep jobs without attributes, pick list items or labour. Rows
                // multiply per attribute, pick list item and timing, and ORDER BY groups them by
                // job and attribute so callers can fold them. The caller's where is inserted
                // before AND, so a condition containing OR must be parenthesised. When no TOKEN
                // row has CURRENT = 1 the team subquery is NULL and no job matches.
                return "SELECT " + JobColumn.selectAllExceptChanged() + "," +
                        JobAttributeColumn.fullSelectList() + "," + PickListColumn.buildColumnList() + "," +
                        TeamMemberColumn.selectColumns() + " FROM JOB INNER JOIN JOB_REPORT on JOB.ID = JOB_REPORT.ID INNER JOIN" +
                        " MASTER_JOB_SUB_TYPE ON JOB.JOB_SUB_TYPE_ID = MASTER_JOB_SUB_TYPE.ID INNER JOIN MASTER_JOB ON MASTER_JOB.ID = MASTER_JOB_SUB_TYPE.JOB_MASTER_ID LEFT JOIN JOB_ATTRIBUTE ON  JOB.ID = " +
                        "JOB_ATTRIBUTE.JOB_ID LEFT JOIN JOB_ATTRIBUTE_REPORT ON JOB_ATTRIBUTE.ID " +
                        "= JOB_ATTRIBUTE_REPORT.ID LEFT JOIN JOB_ATTRIBUTE_PICK_LIST_ITEM on " +
                        "JOB_ATTRIBUTE.PKL_HEADER_ID = JOB_ATTRIBUTE_PICK_LIST_ITEM.HEADER_ID LEFT " +
                        "JOIN JOB_LABOUR_USED ON JOB.ID = JOB_LABOUR_USED.JOB_ID LEFT JOIN " +
                        "JOB_LABOUR_USED_TIMINGS ON JOB_LABOUR_USED_TIMINGS.JOB_LABOUR_USED_ID " +
                        "= JOB_LABOUR_USED.ID LEFT JOIN TEAM_MEMBER on TEAM_MEMBER.ID = JOB_LABOUR_USED_TIMINGS.OPERATIVE_ID WHERE " + where +
                        " AND JOB_REPORT.STATUS != "+JobStatus.cancelled.getCode()+" AND JOB.TEAM_ID = (SELECT ID FROM TOKEN WHERE TOKEN.CURRENT = 1) ORDER BY JOB.ID,JOB_ATTRIBUTE.ID," +
                        "JOB_ATTRIBUTE.ORDER_BY,JOB_ATTRIBUTE_PICK_LIST_ITEM.ORDER_BY,TEAM_MEMBER.ID";
            default:
                // Drop the trailing ';' of the plain select before adding the WHERE clause
                String select = this.buildSelectSql();
                // For example, staff with where "ID = 4" gives SELECT * FROM STAFF WHERE ID = 4;.
                // visit also lands here, and its join query gains the WHERE after its last join.
                return select.substring(0, select.length() - 1) + " WHERE " + where + ";";
        }
    }
}
