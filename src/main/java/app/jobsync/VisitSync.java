/*
 * Syncs downloaded visit data into the local SQLite tables and removes local visits whose status
 * or id list marks them for deletion. saveVisits writes visit and visit report rows for visits
 * still open and deletes the others. saveVisitTypes parses visit type flags before storing them.
 * deleteVisitsByIds, deleteOrphanedJobs and correctFutureTimes clean up stored rows. All row
 * removal for a single visit goes through deleteVisitData, which the guarded deleteVisit and the
 * unguarded hardDeleteVisit both wrap in a transaction. Every method gets its database from the
 * shared MaintDatabaseHelper instance.
 */
package app.jobsync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.data.MaintDatabaseHelper;
import app.database.table.DbTable;
import app.database.table.LocationSource;
import app.database.table.VisitStatus;
import app.lansatro.SelectionDialogFragment;
import app.lansatro.VisitRepository;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VisitSync {

    /**
     * Keys read from each visit JSON element. Each lookup uses name(), so a constant must match
     * its server key exactly, including case.
     */
    public enum VisitField {
        VisitID, SiteContractID, VisitCategoryID, VisitTypeID, ManagerName, ManagerNotes, DaysSeparation, VisitNumber, FriendlyVisitNumber, Rework,
        VisitStatusID, NoOnetoSign, ExpectedStartDate, ExpectedEndDate, StartDate, EndDate, StartDateTimeSourceID, EndDateTimeSourceID, PhoneCreatedID,
        AccidentOnSite, AccidentComment, NoAccessReasonID, NoAccessLatitude, noAccessLatitude, EndLatitude, EndLongitude, NoAccessLongitude, NoAccessDateTime,
        NoAccessComments, NoAccessDateTimeSourceID, Changed, PhonePrimaryKey, NoAccessPhoneCreatedID, WorkNumber, TenderID, TenderDescription
    }


    /**
     * All three statements are compiled once and reused for every element, and the whole array is
     * written in one transaction. An element missing a required key is logged and skipped, but any
     * statements that already ran for it stay in the transaction.
     */
    public static void saveVisits(JSONArray v, Context c) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        SQLiteStatement visitInsert = db.compileStatement(DbTable.visit.buildReplaceSql());
        SQLiteStatement reportInsert = db.compileStatement(DbTable.visitReport.buildInsertSql());
        SQLiteStatement reportUpdate = db.compileStatement(DbTable.visitReport.buildReplaceSqlForUpdate());

        db.beginTransaction();

        for (int i = 0; i < v.length(); i++) {
            JSONObject visit = null;

            try {
                visit = v.getJSONObject(i);

                // Only a status below 60 other than 50 is stored. For example, 40 is written,
                // while 50, 60 or 70 sends the visit to deleteVisit and marks it uploaded in the
                // repository.
                if (visit.getInt(VisitField.VisitStatusID.name()) < 60 && visit.getInt(VisitField.VisitStatusID.name()) != 50) {

                    // a downloaded rework visit replaces the local copy once that has been uploaded
                    if(visit.getInt(VisitField.Rework.name()) == 1){
                        // getVisitReportStatus returns 0 when no report row exists, so a rework
                        // visit not yet stored is simply inserted.
                        if(getVisitReportStatus(visit.getInt(VisitField.VisitID.name()), c) == VisitStatus.uploaded.getCode()){
                            // The hard delete clears the old copy's rows before the fresh copy is
                            // inserted below. It opens its own transaction, nested inside the one
                            // begun above.
                            hardDeleteVisit(c, visit.optInt(VisitField.VisitID.name(), 0));
                        }
                    }


                    // A missing key among these positions aborts the element after any rework
                    // delete but before its visit row is written.
                    visitInsert.bindLong(1, visit.getInt(VisitField.VisitID.name()));
                    visitInsert.bindLong(2, visit.getInt(VisitField.SiteContractID.name()));
                    visitInsert.bindLong(3, visit.getInt(VisitField.VisitCategoryID.name()));
                    visitInsert.bindLong(4, visit.getInt(VisitField.VisitTypeID.name()));
                    visitInsert.bindLong(5, visit.getInt(VisitField.DaysSeparation.name()));
                    visitInsert.bindString(6, visit.getString(VisitField.VisitNumber.name()));
                    visitInsert.bindString(7, visit.getString(VisitField.FriendlyVisitNumber.name()));
                    visitInsert.bindLong(8, visit.getInt(VisitField.Rework.name()));
                    visitInsert.bindString(9, visit.getString(VisitField.WorkNumber.name()));
                    visitInsert.bindLong(10, visit.getInt(VisitField.TenderID.name()));
                    visitInsert.bindString(11, visit.getString(VisitField.TenderDescription.name()));

                    visitInsert.execute();
                    visitInsert.clearBindings();


                    // The report statement binds only the visit id. Status, dates, notes and
                    // rework are then written by reportUpdate, which takes the visit id last, at
                    // position 12.
                    reportInsert.bindLong(1, visit.getInt(VisitField.VisitID.name()));
                    reportInsert.execute();

                    reportUpdate.bindLong(1, visit.getInt(VisitField.VisitStatusID.name()));
                    reportUpdate.bindLong(2, visit.getInt(VisitField.NoOnetoSign.name()));
                    reportUpdate.bindLong(3, visit.getLong(VisitField.ExpectedStartDate.name()));
                    reportUpdate.bindLong(4, visit.getLong(VisitField.ExpectedEndDate.name()));
                    reportUpdate.bindLong(5, visit.getLong(VisitField.StartDate.name()));
                    reportUpdate.bindLong(6, visit.getLong(VisitField.EndDate.name()));
                    reportUpdate.bindLong(7, visit.getLong(VisitField.StartDateTimeSourceID.name()));
                    reportUpdate.bindLong(8, visit.getLong(VisitField.EndDateTimeSourceID.name()));
                    reportUpdate.bindString(9, visit.getString(VisitField.ManagerNotes.name()));
                    reportUpdate.bindString(10, visit.getString(VisitField.ManagerName.name()));
                    reportUpdate.bindLong(11, visit.getInt(VisitField.Rework.name()));
                    reportUpdate.bindLong(12, visit.getInt(VisitField.VisitID.name()));
                    reportUpdate.execute();

                    reportUpdate.clearBindings();

                } else {
                    // optInt yields 0 when VisitID is absent, and both the delete and the
                    // repository call then receive that 0.
                    deleteVisit(c, visit.optInt(VisitField.VisitID.name(), 0));
                    VisitRepository.getInstance().markVisitsUploaded(new int[]{visit.optInt(VisitField.VisitID.name(), 0)});

                }

            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }
        }

        // Reached after every element, including failed ones, so all rows written by this call are
        // committed together before the statements are closed.
        db.setTransactionSuccessful();
        db.endTransaction();
        visitInsert.close();
        reportInsert.close();
        reportUpdate.close();
    }


    /**
     * Parses every element first and drops any that fail, then stores the rest in one batch
     * through insertVisitTypes. An empty result still opens and commits an empty transaction.
     */
    public static void saveVisitTypes(JSONArray vt, Context c) {
        ArrayList<SelectionDialogFragment> vTypes = new ArrayList<>();

        for (int i = 0; i < vt.length(); i++) {
            try {
                JSONObject visitType = vt.getJSONObject(i);
                SelectionDialogFragment type = parseVisitType(visitType);
                if (type != null) {
                    vTypes.add(type);
                }
            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }

        }

        insertVisitTypes(vTypes.toArray(new SelectionDialogFragment[vTypes.size()]), c);
    }

    /**
     * Each boolean flag is stored as 1 or 0 in positions 3 to 12, after the id and name, and all
     * types are written in one transaction.
     */
    private static void insertVisitTypes(SelectionDialogFragment[] visitTypes, Context c) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();

        db.beginTransaction();
        SQLiteStatement insert = db.compileStatement(DbTable.visitType.buildReplaceSql());

        for (SelectionDialogFragment type : visitTypes) {
            insert.bindLong(1, type.id);
            insert.bindString(2, type.name);
            insert.bindLong(3, type.skipStartLocation ? 1 : 0);
            insert.bindLong(4, type.skipEndLocation ? 1 : 0);
            insert.bindLong(5, type.skipOpsOnSite ? 1 : 0);
            insert.bindLong(6, type.skipBeforePhoto ? 1 : 0);
            insert.bindLong(7, type.skipAfterPhotos ? 1 : 0);
            insert.bindLong(8, type.skipAccidentsData ? 1 : 0);
            insert.bindLong(9, type.skipWasteData ? 1 : 0);
            insert.bindLong(10, type.skipSprayingData ? 1 : 0);
            insert.bindLong(11, type.skipSignatureData ? 1 : 0);
            insert.bindLong(12, type.skipCompletionNotes ? 1 : 0);

            insert.execute();
            insert.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        insert.close();
    }

    /**
     * Returns 0 when the report row is absent. If several rows match, the last one read wins.
     */
    private static int getVisitReportStatus(int visitId, Context c) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getReadableDatabase();
        String query = "SELECT STATUS FROM VISIT_REPORT WHERE ID = ? ";

        int status = 0;

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(visitId)});
        while (cursor.moveToNext())
            status = cursor.getInt(0);
        cursor.close();

        return status;
    }

    /**
     * The negative-ID check and the delete share one transaction. When the check finds a job,
     * nothing is deleted.
     */
    private static void deleteVisit(Context c, int visitId) {

        Logger.checkState(visitId != 0, "Delete visit ID cannot be 0");

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();

        db.beginTransaction();

        // Counting the rows of this query is enough. For example, one job with id -3 on visit 42
        // gives a count of 1, which keeps visit 42 and all of its data.
        Cursor cursor = db.rawQuery("SELECT 1 FROM JOB WHERE JOB.ID < 0 AND JOB.VISIT_ID = ?", new String[]{Integer.toString(visitId)});
        int count = cursor.getCount();
        cursor.close();

        if (count != 0) {
            Logger.info("Visit delete for id " + visitId + " prevented due to job with negative ID");
        } else {
            deleteVisitData(db, visitId);
        }
        db.setTransactionSuccessful();

        db.endTransaction();
    }

    /**
     * Accepts a comma-separated id list, ignoring blank tokens and the text null and logging
     * tokens that are not integers. For example, "12,,null,12,x" yields the single id 12. The ids
     * are dropped from the repository and then hard deleted. After that, any visit ids still
     * referenced by jobs whose visit row is gone are hard deleted as well.
     */
    public static void deleteVisitsByIds(Context c, String ids) {

        // An empty string or the literal text null means there is nothing to delete.
        if (ids.isEmpty() || ids.equalsIgnoreCase("null")) return;

        String[] split = ids.split(",");
        HashSet<Integer> deletions = new HashSet<>();

        for (String aNumber : split) {
            if (aNumber == null || aNumber.length() == 0 || aNumber.equalsIgnoreCase("null")) {
                continue;
            }

            try {
                deletions.add(Integer.parseInt(aNumber));
            } catch (NumberFormatException e) {
                Logger.errorWithStack(e);
            }
        }

        VisitRepository.getInstance().removeVisitsByIds(deletions);

        for (Integer deletion : deletions) {
            hardDeleteVisit(c, deletion);
        }

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getReadableDatabase();

        // Runs after the hard deletes, so it also finds jobs whose visit was removed just above or
        // by an earlier sync.
        Cursor cursor = db.rawQuery("SELECT  DISTINCT VISIT_ID from JOB WHERE VISIT_ID NOT IN (SELECT DISTINCT ID FROM VISIT)", null);

        while (cursor.moveToNext()) {
            hardDeleteVisit(c, cursor.getInt(0));
        }

        cursor.close();

    }


    /**
     * Every key is required: any missing or mistyped one makes the whole type null, so
     * saveVisitTypes leaves it out.
     */
    private static SelectionDialogFragment parseVisitType(JSONObject visitType) {

        try {

            int id = visitType.getInt("VisitTypeID");
            String name = visitType.getString("VisitTypeName");
            boolean skipStartLocation = visitType.getBoolean("SkipStartLocation");
            boolean skipEndLocation = visitType.getBoolean("SkipEndLocation");
            boolean skipOpeningNetload = visitType.getBoolean("SkipOpsOnSite");
            boolean skiptBeforePhoto = visitType.getBoolean("SkipBeforePhoto");
            boolean skipAfterPhotos = visitType.getBoolean("SkipAfterPhotos");
            boolean skipAccidentsData = visitType.getBoolean("SkipAccidentsData");
            boolean skipWasteData = visitType.getBoolean("SkipWasteData");
            boolean skipSprayingData = visitType.getBoolean("SkipSprayingData");
            boolean skipSignatureData = visitType.getBoolean("SkipSignatureData");
            boolean skipCompletionNotes = visitType.getBoolean("SkipCompletionNotes");

            return new SelectionDialogFragment(id, name, skipStartLocation, skipEndLocation, skipOpeningNetload, skiptBeforePhoto, skipAfterPhotos, skipAccidentsData, skipWasteData, skipSprayingData, skipSignatureData, skipCompletionNotes);

        } catch (JSONException e) {
            Logger.errorWithStack(e);
        }

        return null;
    }

    /**
     * Duplicate VisitIDs collapse into one entry, and the returned order follows the HashSet, not
     * the array.
     */
    public static Integer[] parseVisitIds(JSONArray items) {
        HashSet<Integer> visitIds = new HashSet<>();

        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject o = items.getJSONObject(i);
                int visitId = o.getInt(VisitField.VisitID.name());
                visitIds.add(visitId);
            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }
        }

        return visitIds.toArray(new Integer[visitIds.size()]);
    }

    /**
     * Unlike deleteVisit, this does not look for jobs with negative ids. Rows spared by
     * deleteVisitData's CHANGED and END_TIME conditions still survive.
     */
    private static void hardDeleteVisit(Context context, int visitId) {

        // a visit id of 0 is never deleted
        if(visitId == 0) return;

        Logger.info("Hard delete for visit id " + visitId);
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        deleteVisitData(db, visitId);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes job data no longer tied to a stored visit, in dependency order. JOB rows go first,
     * so the report, attribute and labour queries that follow see those jobs as missing. Labour
     * timings go last, after their labour rows are gone. Every statement except the timings one is
     * limited to positive ids. Report, attribute report, labour and timing rows with a nonzero
     * CHANGED are kept.
     */
    public static void deleteOrphanedJobs(Context c){
        String deleteSql = "DELETE FROM JOB WHERE ID > 0 AND VISIT_ID NOT IN (SELECT DISTINCT ID FROM VISIT);";
        String deleteReportSql = "DELETE FROM JOB_REPORT WHERE ID > 0 AND CHANGED = 0 AND ID NOT IN (SELECT DISTINCT ID FROM JOB)";

        // An attribute survives if its job id is still in either JOB or JOB_REPORT, so the
        // attributes of a changed report kept above stay.
        String deleteAtributeSql = "DELETE FROM JOB_ATTRIBUTE WHERE JOB_ID > 0 AND JOB_ID NOT IN (SELECT DISTINCT ID FROM JOB) AND JOB_ID NOT IN (SELECT DISTINCT ID FROM JOB_REPORT)";
        String deleteReportAtributeSql = "DELETE FROM JOB_ATTRIBUTE_REPORT WHERE ID > 0 AND CHANGED = 0 AND ID NOT IN (SELECT DISTINCT ID FROM JOB_ATTRIBUTE);";

        String deleteLabourSql = "DELETE FROM JOB_LABOUR_USED WHERE ID > 0 AND CHANGED = 0 AND JOB_ID NOT IN (SELECT DISTINCT ID FROM JOB) AND JOB_ID NOT IN (SELECT DISTINCT ID from JOB_REPORT);";

        String deleteLabourTimeSql = "DELETE FROM JOB_LABOUR_USED_TIMINGS WHERE CHANGED = 0 AND JOB_LABOUR_USED_ID NOT IN(SELECT DISTINCT ID FROM JOB_LABOUR_USED);";

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        db.beginTransaction();

        db.execSQL(deleteSql);
        db.execSQL(deleteReportSql);
        db.execSQL(deleteAtributeSql);
        db.execSQL(deleteReportAtributeSql);
        db.execSQL(deleteLabourSql);
        db.execSQL(deleteLabourTimeSql);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Each statement resets a timestamp more than 1800 seconds past the current Unix time to now
     * and records the futureTime capture code. For example, with now at 1000000, a START of
     * 1002000 exceeds 1001800 and becomes 1000000, while 1001500 is left alone.
     */
    public static void correctFutureTimes(Context c) {

        String[] sql = {
                "UPDATE " + DbTable.visitReport.getTableName() + " SET START = cast(strftime('%s','now') as int)," + "START_CAPTURE = " + LocationSource.futureTime.getCode() + " WHERE START >  (cast(strftime('%s','now') as int) + 1800);",
                "UPDATE " + DbTable.visitReport.getTableName() + " SET END = cast(strftime('%s','now') as int)," + "END_CAPTURE = " + LocationSource.futureTime.getCode() + " WHERE END > (cast(strftime('%s','now') as int) + 1800);",
                "UPDATE " + DbTable.jobReport.getTableName() + " SET START_TIME = cast(strftime('%s','now') as int)," + "START_TIME_CAPTURE = " + LocationSource.futureTime.getCode() + " WHERE START_TIME >  (cast(strftime('%s','now') as int) + 1800);",
                "UPDATE " + DbTable.jobReport.getTableName() + " SET END_TIME = cast(strftime('%s','now') as int),"+ "END_TIME_CAPTURE = " + LocationSource.futureTime.getCode() + " WHERE END_TIME > (cast(strftime('%s','now') as int) + 1800);",
                "UPDATE " + DbTable.noAccessReport.getTableName() + " SET TIME = cast(strftime('%s','now') as int)," + "TIME_CAPTURE = " + LocationSource.futureTime.getCode() + " WHERE TIME >  (cast(strftime('%s','now') as int) + 1800);",
                "UPDATE " + DbTable.picture.getTableName() + " SET TAKEN = cast(strftime('%s','now') as int), " + "TIME_CAPTURE = " + LocationSource.futureTime.getCode() + " WHERE TAKEN > (cast(strftime('%s','now') as int) + 1800);"
        };

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();

        for (int i = 0; i < sql.length; i++) {

            db.execSQL(sql[i]);

            // CHANGES() reports the rows modified by the most recent statement on this connection,
            // so it must run right after each UPDATE. A log line is written once for each
            // statement that changed at least one row.
            SQLiteStatement stmt = db.compileStatement("SELECT CHANGES();");

            long rowCount = stmt.simpleQueryForLong();
            stmt.close();

            if (rowCount > 0) {
                Logger.info("Future Time Capture corrections");
            }
        }
    }

    /**
     * Deletes children before parents, because each statement reaches its rows through the visit's
     * JOB rows, which must still exist. Moving the JOB delete earlier would leave labour,
     * attribute and report rows behind. Labour timings go only when unchanged and ended (END_TIME
     * above 0), and labour and job report rows only when unchanged.
     */
    private static void deleteVisitData(SQLiteDatabase db, int visitId) {
        db.execSQL("DELETE FROM JOB_LABOUR_USED_TIMINGS WHERE CHANGED = 0 AND END_TIME > 0 AND ID IN (SELECT ID FROM JOB_LABOUR_USED_TIMINGS WHERE JOB_LABOUR_USED_TIMINGS.JOB_LABOUR_USED_ID IN (SELECT ID FROM JOB_LABOUR_USED where JOB_ID in(SELECT ID from JOB where VISIT_ID = ?)));", new Object[]{visitId});

        db.execSQL("DELETE FROM JOB_LABOUR_USED WHERE CHANGED = 0 AND ID IN (SELECT ID FROM JOB_LABOUR_USED WHERE JOB_ID IN(SELECT ID FROM JOB WHERE VISIT_ID = ?));", new Object[]{visitId});

        // Waste is keyed by the visit id (WASTE_USED.RECORD_ID = VISIT_REPORT.ID).
        db.execSQL("DELETE FROM WASTE_USED WHERE RECORD_ID = ?;",new Object[]{visitId});

        // Attribute reports are matched by JOB_ATTRIBUTE ids, so this must run before the
        // JOB_ATTRIBUTE rows are deleted.
        db.execSQL("DELETE FROM JOB_ATTRIBUTE_REPORT WHERE CHANGED = 0 AND ID IN (SELECT ID from JOB_ATTRIBUTE where JOB_ID in(SELECT ID from JOB_REPORT where ID in(SELECT ID from JOB where VISIT_ID = ?)));",new Object[]{visitId});

        // Attributes are deleted whatever their CHANGED state, reached through job report ids that
        // still have a JOB row.
        db.execSQL("DELETE FROM JOB_ATTRIBUTE WHERE ID IN(SELECT ID from JOB_ATTRIBUTE where JOB_ID in(SELECT ID from JOB_REPORT where ID in(SELECT ID from JOB where VISIT_ID = ?)));",new Object[]{visitId});

        db.execSQL("DELETE FROM JOB_REPORT WHERE CHANGED = 0 AND ID IN (SELECT ID from JOB where VISIT_ID = ?);",new Object[]{visitId});

        db.execSQL("DELETE FROM JOB WHERE ID IN (SELECT ID from JOB where VISIT_ID = ?);",new Object[]{visitId});

        db.execSQL("DELETE FROM NO_ACCESS_REPORT WHERE VISIT_ID = ?;", new Object[] {visitId});

        // Visit and visit report rows go last. Unlike job reports, the visit report is removed
        // even when it has local changes.
        db.execSQL("DELETE FROM VISIT WHERE VISIT.ID = ?;", new Object[] {visitId});

        db.execSQL("DELETE FROM VISIT_REPORT WHERE VISIT_REPORT.ID = ?;", new Object[] {visitId});

    }

}
