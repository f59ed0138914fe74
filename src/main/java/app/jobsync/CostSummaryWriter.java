/*
 * Replaces the locally stored cost summaries with those in a JSON array and stamps each with the
 * team id found for the given token. Within one transaction it deletes unfinalised summaries and
 * all summary-to-job links. Then, for each element, it inserts a row keyed by VisitID, fills in
 * the rest of that row with an update, and writes one link row per listed job sub type id. Three
 * statements are compiled up front and closed on every exit path.
 */
package app.jobsync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.data.MaintDatabaseHelper;
import app.database.table.DbTable;
import app.lansatro.TokenManager;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CostSummaryWriter
{
    /**
     * Constant names are the JSON keys read through name(), so renaming a constant changes which
     * key is looked up.
     */
    public enum CostSummaryField
    {
        VisitID, 
        SiteContractID, 
        VisitCategoryID, 
        VisitTypeID, 
        TenderID, 
        EndDate, 
        VisitNumber, 
        JobSubTypeIDs, 
        CostsFinalized, 
        NoCosts, 
        Costs, 
        Changed;
    }
    
    public static void saveCostSummaries(final JSONArray json, final String token, final Context context) {
        final SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        final SQLiteStatement costSummaryInsertStmt = db.compileStatement(DbTable.costSummary.buildInsertSql());
        final SQLiteStatement costSummaryUpdateStmt = db.compileStatement(DbTable.costSummary.buildUpdateSql());
        final SQLiteStatement costSummaryJobsStmt = db.compileStatement(DbTable.costSummaryJobs.buildReplaceSql());
        final int teamId = TokenManager.findTokenId(context, token);
        // A negative id means no team matches the token; the method logs, closes the statements
        // and returns before any row is deleted.
        if (teamId < 0) {
            Logger.recordMessage("No team id for token in batch save");
            costSummaryInsertStmt.close();
            costSummaryUpdateStmt.close();
            costSummaryJobsStmt.close();
            return;
        }
        db.beginTransaction();
        try {
        db.execSQL(DbTable.buildDeleteUnfinalisedCostSummarySql());
        db.execSQL(DbTable.buildDeleteAllCostSummaryJobsSql());
        for (int i = 0; i < json.length(); ++i) {
            try {
                final JSONObject jo = json.getJSONObject(i);
                costSummaryInsertStmt.bindLong(1, (long)jo.getInt(CostSummaryField.VisitID.name()));
                // The insert binds only VisitID; the other summary fields and the team id reach
                // the table through the update that follows.
                costSummaryInsertStmt.execute();
                costSummaryInsertStmt.clearBindings();
                costSummaryUpdateStmt.bindLong(1, (long)jo.getInt(CostSummaryField.SiteContractID.name()));
                costSummaryUpdateStmt.bindLong(2, (long)jo.getInt(CostSummaryField.VisitCategoryID.name()));
                costSummaryUpdateStmt.bindLong(3, (long)jo.getInt(CostSummaryField.VisitTypeID.name()));
                costSummaryUpdateStmt.bindLong(4, (long)jo.getInt(CostSummaryField.TenderID.name()));
                costSummaryUpdateStmt.bindLong(5, jo.getLong(CostSummaryField.EndDate.name()));
                costSummaryUpdateStmt.bindLong(6, (long)jo.getInt(CostSummaryField.VisitNumber.name()));
                costSummaryUpdateStmt.bindLong(7, (long)teamId);
                costSummaryUpdateStmt.bindLong(8, (long)jo.getInt(CostSummaryField.VisitID.name()));
                costSummaryUpdateStmt.execute();
                costSummaryUpdateStmt.clearBindings();
                final String jobSubTypeIDs = (String)((!jo.getString(CostSummaryField.JobSubTypeIDs.name()).isEmpty()) ? jo.getString(CostSummaryField.JobSubTypeIDs.name()) : "");
                if (!jobSubTypeIDs.isEmpty()) {
                    // comma separated list of job sub type ids
                    for (String item : jobSubTypeIDs.replaceAll("\\s", "").split(",")) {
                        // Whitespace is stripped before splitting, so "12, 7" becomes the pieces
                        // "12" and "7", giving two rows that pair this VisitID with each id.
                        costSummaryJobsStmt.bindLong(1, (long)jo.getInt(CostSummaryField.VisitID.name()));
                        // Each piece must parse as a long; a NumberFormatException is not caught
                        // by the JSONException handler, so it ends the transaction without marking
                        // it successful.
                        costSummaryJobsStmt.bindLong(2, Long.valueOf(item));
                        costSummaryJobsStmt.execute();
                        costSummaryInsertStmt.clearBindings();
                    }
                }
            }
            catch (JSONException ex) {
                // A missing or mistyped key skips only the rest of this element; statements
                // already executed for it stay in the transaction.
                Logger.errorWithStack(ex);
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            costSummaryInsertStmt.close();
            costSummaryUpdateStmt.close();
            costSummaryJobsStmt.close();
        }
    }
}
