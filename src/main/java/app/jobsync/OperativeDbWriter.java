/*
 * Writes and deletes rows of the non-compliant operatives table. Each call runs in its own
 * transaction, with the transaction end and the statement close placed in finally blocks so they
 * still run when execution throws. Saving replaces rows built from a JSON array, each holding
 * operative, job, visit, reason and attempted start date.
 */
package app.jobsync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.data.MaintDatabaseHelper;
import app.database.table.DbTable;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OperativeDbWriter {
    public static void saveOperativesNonCompliant(JSONArray operativesJson, Context c) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement(DbTable.operativesNonCompliant.buildReplaceSql());
        db.beginTransaction();
        try {
        for (int i = 0; i < operativesJson.length(); i++) {
            try {
                JSONObject operative = operativesJson.getJSONObject(i);
                stmt.bindLong(1, operative.getInt(OperativeField.OperativeID.name()));
                stmt.bindLong(2, operative.getInt(OperativeField.JobID.name()));
                stmt.bindLong(3, operative.getInt(OperativeField.VisitID.name()));
                stmt.bindString(4, operative.getString(OperativeField.Reason.name()));
                stmt.bindLong(5, operative.getInt(OperativeField.AttemptedStartDate.name()));
                stmt.execute();
                stmt.clearBindings();
            } catch (JSONException e) {
                // A malformed element is reported as non-fatal and skipped, and the rest of the
                // array is still saved and committed.
                Logger.recordNonFatal(e);
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
    }
    public static void deleteOperativesNonCompliant(Integer[] operativeIds, Context c) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        // DbTable builds the delete SQL from the given operative IDs, and it runs as a single
        // statement inside the transaction.
        SQLiteStatement stmt = db.compileStatement(DbTable.buildDeleteNonCompliantSql(operativeIds));
        db.beginTransaction();
        try {
            stmt.execute();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
    }

    /**
     * The constant names double as the JSON keys read by saveOperativesNonCompliant.
     */
    enum OperativeField {
        OperativeID,
        JobID,
        VisitID,
        Reason,
        AttemptedStartDate
    }
}
