/*
 * Stores job attributes and their pick list items received as JSON arrays, with each save running
 * in one transaction and its statements compiled once and reused per element. The pick list save
 * empties its table and then replaces every item. The attribute save first remaps ids through
 * JobAttributeStore. Then, for each element, it replaces the attribute row, inserts and updates a
 * report row keyed by JobAttributeID, and records any remarks as a comment. Elements that raise
 * JSONException are logged and skipped.
 */
package app.jobsync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.data.JobAttributeStore;
import app.data.MaintDatabaseHelper;
import app.data.SyncRecord;
import app.database.table.DbTable;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JobAttributeWriter
{
    /**
     * Constant names double as the JSON keys read through name(); the declaration order is not the
     * bind order used below.
     */
    enum JobAttributeField
    {
        JobAttributeID, 
        JobID, 
        MasterJobAttributeID, 
        DataTypeID, 
        EditorTypeID, 
        DataEntryMinValue, 
        DataEntryMaxValue, 
        DataEntryRequired, 
        PicklistHeaderID, 
        OnScreenLabel, 
        AttributeOrder, 
        DefaultValue, 
        ValueRecorded, 
        Remarks, 
        PhoneCreatedID, 
        PhonePrimaryKey, 
        Changed;
    }
    
    private enum JobAttributeItemField
    {
        ItemID, 
        HeaderID, 
        Description, 
        Order, 
        Value, 
        Active;
    }
    
    public static void saveJobAttributePickListItems(final JSONArray json, final Context context) {
        final SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        final DbTable dbTable = DbTable.jobAttributePickListItem;
        final SQLiteStatement jobAttrPickListItemtmt = db.compileStatement(dbTable.buildReplaceSql());
        db.beginTransaction();
        try {
        // Everything is deleted first, so after commit the table holds only the items that bound
        // without a JSONException.
        db.execSQL(dbTable.buildDeleteAllSql());
        for (int i = 0; i < json.length(); ++i) {
            try {
                final JSONObject jo = json.getJSONObject(i);
                System.out.print(jo.toString());
                // Positions 1 to 6 must follow the column order of the replace SQL built for this
                // table.
                jobAttrPickListItemtmt.bindLong(1, (long)jo.getInt(JobAttributeItemField.ItemID.name()));
                jobAttrPickListItemtmt.bindLong(2, (long)jo.getInt(JobAttributeItemField.HeaderID.name()));
                jobAttrPickListItemtmt.bindString(3, jo.getString(JobAttributeItemField.Description.name()));
                jobAttrPickListItemtmt.bindLong(4, (long)jo.getInt(JobAttributeItemField.Order.name()));
                jobAttrPickListItemtmt.bindLong(5, (long)jo.getInt(JobAttributeItemField.Value.name()));
                jobAttrPickListItemtmt.bindLong(6, (long)jo.getInt(JobAttributeItemField.Active.name()));
                jobAttrPickListItemtmt.execute();
                jobAttrPickListItemtmt.clearBindings();
            }
            catch (JSONException ex) {
                Logger.errorWithStack(ex);
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            jobAttrPickListItemtmt.close();
        }
    }
    
    public static void saveJobAttributes(final JSONArray json, final Context context) {
        // This runs before the database is opened here and is not part of the transaction below.
        generateJobAttributeReport(json, context);
        final SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        final SQLiteStatement jobAttrtmt = db.compileStatement(DbTable.jobAttribute.buildReplaceSql());
        final SQLiteStatement jobAttrReportInsertStatement = db.compileStatement(DbTable.jobAttributeReport.buildInsertSql());
        final SQLiteStatement jobAttrReportUpdateStatement = db.compileStatement(DbTable.jobAttributeReport.buildReplaceSqlForUpdate());
        // If the insert conflicts with a table constraint, the row is skipped instead of raising
        // an error.
        final SQLiteStatement remarksStmt = db.compileStatement("INSERT OR IGNORE INTO " + DbTable.comment.getTableName() + "(COMMENT, RECORD_ID, TABLE_ID)VALUES(?,?,?);");
        db.beginTransaction();
        try {
        for (int i = 0; i < json.length(); ++i) {
            try {
                final JSONObject jo = json.getJSONObject(i);
                // Bind positions follow the replace SQL's column order, not the enum: position 2
                // is MasterJobAttributeID and 3 is JobID, and EditorTypeID and DefaultValue are
                // bound as text.
                jobAttrtmt.bindLong(1, (long)jo.getInt(JobAttributeField.JobAttributeID.name()));
                jobAttrtmt.bindLong(2, (long)jo.getInt(JobAttributeField.MasterJobAttributeID.name()));
                jobAttrtmt.bindLong(3, (long)jo.getInt(JobAttributeField.JobID.name()));
                jobAttrtmt.bindString(4, jo.getString(JobAttributeField.OnScreenLabel.name()));
                jobAttrtmt.bindString(5, jo.getString(JobAttributeField.EditorTypeID.name()));
                jobAttrtmt.bindLong(6, (long)jo.getInt(JobAttributeField.DataEntryMinValue.name()));
                jobAttrtmt.bindLong(7, (long)jo.getInt(JobAttributeField.DataEntryMaxValue.name()));
                jobAttrtmt.bindLong(8, (long)jo.getInt(JobAttributeField.DataEntryRequired.name()));
                jobAttrtmt.bindLong(9, (long)jo.getInt(JobAttributeField.AttributeOrder.name()));
                jobAttrtmt.bindString(10, jo.getString(JobAttributeField.DefaultValue.name()));
                jobAttrtmt.bindLong(11, (long)jo.getInt(JobAttributeField.DataTypeID.name()));
                jobAttrtmt.bindLong(12, (long)jo.getInt(JobAttributeField.PicklistHeaderID.name()));
                jobAttrtmt.bindLong(13, (long)jo.getInt(JobAttributeField.PhonePrimaryKey.name()));
                // The report row is inserted before the attribute row and then updated with
                // ValueRecorded for the same JobAttributeID; its insert statement is only rebound,
                // since position 1 is overwritten each time.
                jobAttrReportInsertStatement.bindLong(1, (long)jo.getInt(JobAttributeField.JobAttributeID.name()));
                jobAttrReportInsertStatement.execute();
                jobAttrtmt.execute();
                jobAttrtmt.clearBindings();
                jobAttrReportUpdateStatement.bindString(1, jo.getString(JobAttributeField.ValueRecorded.name()));
                jobAttrReportUpdateStatement.bindLong(2, (long)jo.getInt(JobAttributeField.JobAttributeID.name()));
                jobAttrReportUpdateStatement.execute();
                jobAttrReportUpdateStatement.clearBindings();
                // optString returns an empty string for a missing key, so the emptiness test is
                // what skips attributes without remarks.
                final String remarks = jo.optString(JobAttributeField.Remarks.name());
                if (remarks != null && !remarks.isEmpty()) {
                    remarksStmt.bindString(1, remarks);
                    remarksStmt.bindLong(2, (long)jo.getInt(JobAttributeField.JobAttributeID.name()));
                    // TABLE_ID holds the jobAttribute table's code alongside the attribute id as
                    // RECORD_ID.
                    remarksStmt.bindLong(3, (long)DbTable.jobAttribute.getCode());
                    remarksStmt.execute();
                    remarksStmt.clearBindings();
                }
            }
            catch (JSONException ex) {
                // A bad element is skipped, but statements it already executed, such as the report
                // insert, remain in the transaction.
                Logger.errorWithStack(ex);
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            jobAttrtmt.close();
            jobAttrReportInsertStatement.close();
            jobAttrReportUpdateStatement.close();
            remarksStmt.close();
        }
    }
    
    private static void generateJobAttributeReport(final JSONArray json, final Context context) {
        // Parses the array into sync records for the report table and passes them to
        // JobAttributeStore.remapIds.
        JobAttributeStore.remapIds(context, SyncRecord.parseRecords(DbTable.jobAttributeReport, json));
    }
}
