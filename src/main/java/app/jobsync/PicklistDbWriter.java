/*
 * Stores downloaded picklist data. Types are parsed into NamedRef pairs of ID and description and
 * handed to PickLists.savePickListHeaders, while items are written directly into either the
 * generic or the specific picklist table. parsePicklistType logs bad input and returns null, so
 * callers can drop that element.
 */
package app.jobsync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.data.MaintDatabaseHelper;
import app.data.PickLists;
import app.database.table.DbTable;
import app.lansatro.NamedRef;
import app.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PicklistDbWriter {
    public static void savePicklistTypes(JSONArray newTypes, Context c) {
        ArrayList<NamedRef> parsedTypes = new ArrayList<>();
        NamedRef curr;
        for (int i = 0; i < newTypes.length(); i++) {
            try {
                JSONObject currJson = newTypes.getJSONObject(i);
                curr = parsePicklistType(currJson);
                if (curr != null) {
                    parsedTypes.add(curr);
                }
            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }
        }
        // Only types that parsed are included; if nothing parses, savePickListHeaders is still
        // called, with an empty array.
        NamedRef[] picklistTypes = parsedTypes.toArray(new NamedRef[parsedTypes.size()]);
        PickLists.savePickListHeaders(picklistTypes, c);
    }

    public static void savePicklistItems(JSONArray picklistItems, Context c) {
        // Fewer than 50 items returns before anything is touched, so both item tables keep their
        // current rows. At 50 or more, both tables are emptied and refilled within one
        // transaction.
        if (picklistItems.length() < 50) {
            return;
        }
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        db.beginTransaction();
        db.execSQL("DELETE FROM " + DbTable.pickListItem.getTableName() + ";");
        db.execSQL("DELETE FROM " + DbTable.pickListSpecific.getTableName() + ";");
        for (int i = 0; i < picklistItems.length(); i++) {
            SQLiteStatement stmt = null;
            try {
                JSONObject item = picklistItems.getJSONObject(i);
                // A nonzero GenericList flag routes the item to pickListItem, while a zero or
                // missing flag sends it to pickListSpecific. Both tables take the same seven bound
                // values.
                if (item.optInt("GenericList", 0) != 0) {
                    // A statement is compiled for each item and closed in the finally block below,
                    // whether or not binding succeeded.
                    stmt = db.compileStatement(DbTable.pickListItem.buildReplaceSql());
                } else {
                    stmt = db.compileStatement(DbTable.pickListSpecific.buildReplaceSql());
                }
                stmt.bindLong(1, item.getInt(PicklistField.ItemID.name()));
                stmt.bindLong(2, item.getInt(PicklistField.TypeID.name()));
                stmt.bindString(3, item.getString(PicklistField.Description.name()));
                stmt.bindLong(4, item.getInt(PicklistField.Order.name()));
                stmt.bindString(5, item.getString(PicklistField.Code.name()));
                stmt.bindLong(6, item.getInt(PicklistField.Integer1.name()));
                stmt.bindLong(7, item.getInt(PicklistField.Integer2.name()));
                stmt.execute();
                stmt.clearBindings();
            } catch (JSONException e) {
                Logger.errorWithStack(e);
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * After logging the exception, returns null rather than throwing when either key is missing or
     * mistyped.
     */
    public static NamedRef parsePicklistType(JSONObject newType) {
            try {
                int typeKey = newType.getInt(PicklistField.PicklistTypeID.name());
                String description = newType.getString(PicklistField.Description.name());
                return new NamedRef(typeKey, description);

            } catch (JSONException e) {
                Logger.errorWithStack(e);
                return null;
            }
    }

    enum PicklistField {
        PicklistTypeID,
        Description,
        ItemID,
        TypeID,
        Order,
        Code,
        Integer1,
        Integer2
    }
}
