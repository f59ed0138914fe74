/*
 * Moves waste-used records between the WASTE_USED table, WasteUsed objects and JSON. The enum
 * builds select lists whose aliases (W_ID, W_COMMENT, W_PHONE_CREATED_ID and bare names) are
 * exactly what readWaste and toJson read back. readWasteArray and buildJsonForRecord scan a joined
 * cursor forward and then restore its position, so callers can keep iterating. saveFromJson and
 * saveWastes write rows inside one transaction each, and loadWasteCount seeds the shared static
 * WasteUsed.tempIdCounter from the table's minimum id.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.database.table.DbTable;
import app.lansatro.TokenManager;
import app.lansatro.WasteUsed;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WasteUsedDao {

    /**
     * Constant names are used verbatim as JSON keys in both saveFromJson and toJson, so renaming
     * one changes the JSON that is read and produced.
     */
    private enum WasteJsonKey {
        WasteID, WasteTypeID, LinkedToRecordID, WasteDisposalCentreID,
        WasteAmount, WasteAmountUnitDescriptorID, Remarks, LinkedToRecordTypeID
    }

    public enum WasteColumn {
        ID, WASTE_TYPE_ID, W_DESC, C_DESC, U_DESC, RECORD_ID, WASTE_DISPOSAL_CENTRE_ID,
        AMOUNT_USED, UNIT_PKL, COMMENT, PHONE_CREATED_ID, WASTE_PHONE_PRIMARY_KEY;

        /**
         * Columns, in order, emitted by joinedSelect; the three description columns are not in it.
         */
        private static final WasteColumn[] joinedColumns = {ID, RECORD_ID, WASTE_TYPE_ID, WASTE_DISPOSAL_CENTRE_ID, AMOUNT_USED, UNIT_PKL, COMMENT, PHONE_CREATED_ID, WASTE_PHONE_PRIMARY_KEY};

        /**
         * @return String including all available columns except PHONE_CREATED_ID in a comma separated list;
         * ID and COMMENT are returned under their W_ alias
         */
        public static String selectAllAliased() {
            StringBuilder result = new StringBuilder();
            for (WasteColumn col : values()) {
                // PHONE_CREATED_ID is skipped, so readWaste never reads it, while toJson needs the
                // joinedSelect list, which does include it.
                if (col == PHONE_CREATED_ID) {
                    continue; // left out of this select list
                }
                if (result.length() != 0) {
                    result.append(",");
                }
                String outExpr;
                switch (col) {
                    case ID:
                        // ID becomes "WASTE_USED.ID as W_ID", the alias readWaste and
                        // readWasteArray look up through wasteAlias.
                        outExpr = "WASTE_USED." + col.name() + " as " + "W_" + col.name();
                        break;
                    case COMMENT:
                        // The note is stored in WASTE_USED.COMMENT by saveWastes and saveFromJson.
                        outExpr = "WASTE_USED.COMMENT as W_" + col.name();
                        break;
                    default:
                        outExpr = col.selectExpr();
                }
                result.append(outExpr);
            }
            return result.toString();
        }

        /**
         * Description columns come from tables aliased WASTE_TYPE, CENTER and UNIT, which the
         * surrounding query must join; other constants are selected by bare name and must be
         * unambiguous there.
         */
        private String selectExpr() {
            switch (this) {
                case ID:
                    return "WASTE_USED.ID as ID";
                case W_DESC:
                    return "WASTE_TYPE.DESCRIPTION as W_DESC";
                case C_DESC:
                    return "CENTER.DESCRIPTION as C_DESC";
                case U_DESC:
                    return "UNIT.DESCRIPTION as U_DESC";
                case RECORD_ID:
                    return "WASTE_USED.RECORD_ID as RECORD_ID";
                default:
                    return name();
            }
        }

        /**
         * @return String including the allowed columns we can return
         */
        public static String joinedSelect() {

            StringBuilder result = new StringBuilder();
            for (WasteColumn col : joinedColumns) {
                if (result.length() != 0) {
                    result.append(",");
                }
                String colExpr;
                switch (col) {
                    default:
                        colExpr = col.columnSelectExpr();
                }
                result.append(colExpr);
            }
            return result.toString();

        }

        /**
         * ID, COMMENT and PHONE_CREATED_ID are qualified and prefixed, e.g.
         * "WASTE_USED.PHONE_CREATED_ID as W_PHONE_CREATED_ID"; RECORD_ID falls to selectExpr and
         * stays "WASTE_USED.RECORD_ID as RECORD_ID".
         */
        private String columnSelectExpr() {
            switch (this) {
                case ID:
                    // fall-through intended
                case COMMENT:
                    // fall-through intended
                case PHONE_CREATED_ID:
                    return "WASTE_USED." + name() + " as W_" + name();
                default:
                    return selectExpr();
            }
        }

        /**
         * Must match the aliases produced by the select builders; ID gives W_ID.
         */
        public String wasteAlias() {
            return "W_" + name();
        }

    }

    /**
     * Expects the cursor on the first row of a visit in a result where each visit's rows are
     * adjacent. A null W_ID there means the visit has no waste, so nothing is added for that row.
     */
    static WasteUsed[] readWasteArray(Cursor cursor) {
        int originalPosition = cursor.getPosition();
        int currentVisitId = cursor.getInt(cursor.getColumnIndex(VisitQueries.VisitColumn.ID.getAliasName()));
        List<WasteUsed> wasteList = new ArrayList<>();
        if (!cursor.isNull(cursor.getColumnIndex(WasteColumn.ID.wasteAlias()))) {
            wasteList.add(readWaste(cursor));
        }

        // Reads forward while rows stay on the same visit and W_ID is not null. The first row of
        // another visit, or a null W_ID, ends the scan even if later rows of this visit follow.
        while (cursor.moveToNext() && currentVisitId == cursor.getInt(cursor.getColumnIndex(VisitQueries.VisitColumn.ID.getAliasName())) && !cursor.isNull(cursor.getColumnIndex(WasteColumn.ID.wasteAlias()))) {
            WasteUsed waste = readWaste(cursor);
            // Joined queries can repeat a waste row; contains relies on WasteUsed equality to drop
            // repeats, so rows with W_ID 10, 10, 11 give two items when the two W_ID 10 rows
            // compare equal.
            if (!wasteList.contains(waste)) {
                wasteList.add(waste);
            }
        }
        // Restores the caller's position so the outer loop over visits is not disturbed by the
        // look-ahead.
        cursor.moveToPosition(originalPosition);

        return wasteList.toArray(new WasteUsed[wasteList.size()]);
    }

    public static void saveFromJson(JSONArray waste, Context context) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        SQLiteStatement wasteUsedInsert = db.compileStatement(DbTable.wasteUsed.buildInsertSql());
        // The != 0 guard makes entries without a PhoneCreatedID (defaulted to 0) delete nothing,
        // while a non-zero id replaces the earlier copy of that record.
        SQLiteStatement wasteUsedDelete = db.compileStatement("DELETE FROM WASTE_USED WHERE PHONE_CREATED_ID = ? AND PHONE_CREATED_ID != 0;");
        db.beginTransaction();
        try {
        for (int i = 0; i < waste.length(); i++) {
            try {
                JSONObject wasteUsed = waste.getJSONObject(i);
                // The delete runs before any required key is read. If an entry lacks WasteID or
                // another key read with getInt or getDouble, its old row is already gone when the
                // JSONException is logged, and nothing is inserted for it.
                wasteUsedDelete.bindLong(1, wasteUsed.optLong("PhoneCreatedID", 0));
                wasteUsedDelete.execute();
                // Bind positions must follow the column order of DbTable.wasteUsed.buildInsertSql.
                // Only Remarks and PhoneCreatedID have defaults ("" and 0).
                wasteUsedInsert.bindLong(1, wasteUsed.getInt(WasteJsonKey.WasteID.name()));
                wasteUsedInsert.bindLong(2, wasteUsed.getInt(WasteJsonKey.WasteTypeID.name()));
                wasteUsedInsert.bindLong(3, DbTable.wasteUsed.getCode());
                wasteUsedInsert.bindLong(4, wasteUsed.getInt(WasteJsonKey.LinkedToRecordID.name()));
                wasteUsedInsert.bindLong(5, wasteUsed.getInt(WasteJsonKey.WasteDisposalCentreID.name()));
                wasteUsedInsert.bindDouble(6, wasteUsed.getDouble(WasteJsonKey.WasteAmount.name()));
                wasteUsedInsert.bindLong(7, wasteUsed.getInt(WasteJsonKey.WasteAmountUnitDescriptorID.name()));
                wasteUsedInsert.bindLong(8, wasteUsed.optLong("PhoneCreatedID", 0));
                wasteUsedInsert.bindString(9, wasteUsed.optString("Remarks",""));
                wasteUsedInsert.execute();
                wasteUsedInsert.clearBindings();
            } catch (JSONException e) {
                Logger.recordNonFatal(e);
            }
        }
        // Reached even when some entries failed, so the valid entries are committed. Any other
        // exception ends the transaction unsuccessful and rolls back the whole batch.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            wasteUsedInsert.close();
            wasteUsedDelete.close();
        }
    }

    /**
     * ID and COMMENT are read under their W_ aliases and the rest by bare name, matching
     * selectAllAliased.
     */
    private static WasteUsed readWaste(Cursor cursor) {
        return new WasteUsed(
                cursor.getInt(cursor.getColumnIndex(WasteColumn.ID.wasteAlias())),
                cursor.getInt(cursor.getColumnIndex(WasteColumn.RECORD_ID.name())),
                cursor.getInt(cursor.getColumnIndex(WasteColumn.WASTE_TYPE_ID.name())),
                cursor.getString(cursor.getColumnIndex(WasteColumn.W_DESC.name())),
                cursor.getInt(cursor.getColumnIndex(WasteColumn.WASTE_DISPOSAL_CENTRE_ID.name())),
                cursor.getString(cursor.getColumnIndex(WasteColumn.C_DESC.name())),
                cursor.getDouble(cursor.getColumnIndex(WasteColumn.AMOUNT_USED.name())),
                cursor.getInt(cursor.getColumnIndex(WasteColumn.UNIT_PKL.name())),
                cursor.getString(cursor.getColumnIndex(WasteColumn.U_DESC.name())),
                cursor.getString(cursor.getColumnIndex(WasteColumn.COMMENT.wasteAlias())));
    }

    /**
     * Needs the joinedSelect aliases, including W_PHONE_CREATED_ID and WASTE_PHONE_PRIMARY_KEY.
     * Changed is always 1 and LinkedToRecordTypeID always 0, and a null comment is sent as "".
     */
    private static JSONObject toJson(Cursor cursor) {
        JSONObject json = new JSONObject();
        try {
            json.put("Changed", 1);
            json.put(WasteJsonKey.WasteID.name(), cursor.getInt(cursor.getColumnIndex(WasteColumn.ID.wasteAlias())));
            json.put(WasteJsonKey.LinkedToRecordID.name(), cursor.getInt(cursor.getColumnIndex(WasteColumn.RECORD_ID.name())));
            json.put(WasteJsonKey.LinkedToRecordTypeID.name(), 0);
            json.put(WasteJsonKey.WasteTypeID.name(), cursor.getInt(cursor.getColumnIndex(WasteColumn.WASTE_TYPE_ID.name())));
            json.put(WasteJsonKey.WasteDisposalCentreID.name(), cursor.getInt(cursor.getColumnIndex(WasteColumn.WASTE_DISPOSAL_CENTRE_ID.name())));
            json.put(WasteJsonKey.WasteAmount.name(), cursor.getDouble(cursor.getColumnIndex(WasteColumn.AMOUNT_USED.name())));
            json.put(WasteJsonKey.WasteAmountUnitDescriptorID.name(), cursor.getInt(cursor.getColumnIndex(WasteColumn.UNIT_PKL.name())));
            json.put(WasteJsonKey.Remarks.name(), cursor.isNull(cursor.getColumnIndex(WasteColumn.COMMENT.wasteAlias())) ? "" : cursor.getString(cursor.getColumnIndex(WasteColumn.COMMENT.wasteAlias())));
            json.put("PhoneCreatedID", cursor.getLong(cursor.getColumnIndex(WasteColumn.PHONE_CREATED_ID.wasteAlias())));
            json.put("PhonePrimaryKey", cursor.getLong(cursor.getColumnIndex(WasteColumn.WASTE_PHONE_PRIMARY_KEY.name())));
        } catch (JSONException e) {
            Logger.recordNonFatal(e);
        }
        return json;
    }

    /**
     * Past the end, a null RECORD_ID or a different record id all return false. isAfterLast is
     * tested first so no column is read past the end.
     */
    private static boolean hasRecordRow(Cursor cursor, int recordId) {
        int recordColumn = cursor.getColumnIndex(WasteColumn.RECORD_ID.name());
        return !(cursor.isAfterLast() || cursor.isNull(recordColumn)) && cursor.getInt(recordColumn) == recordId;
    }

    public static void deleteWastes(WasteUsed[] wasteToDelete, Context context) {
        // Joins local ids with commas, e.g. ids 3 and 7 give "DELETE FROM ... WHERE ID IN (3,7);".
        StringBuilder IDs = new StringBuilder();
        for (WasteUsed waste : wasteToDelete) {
            if (IDs.length() > 0) {
                IDs.append(",");
            }
            IDs.append(waste.localId);
        }
        MaintDatabaseHelper.getInstance(context).getWritableDatabase().execSQL("DELETE FROM " + DbTable.wasteUsed.getTableName()
                + " WHERE ID IN (" + IDs.toString() + ");");
    }

    public static void saveWastes(WasteUsed[] wastes, Context context) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        // Bindings follow the column order of buildReplaceSql. All nine positions are rebound for
        // every waste, and the batch commits or rolls back as one.
        SQLiteStatement wasteInsert = db.compileStatement(DbTable.wasteUsed.buildReplaceSql());
        db.beginTransaction();
        try {
        for (WasteUsed waste : wastes) {
            wasteInsert.bindLong(1, waste.localId);
            wasteInsert.bindLong(2, waste.getMaterialId());
            wasteInsert.bindLong(3, DbTable.visit.getCode());
            wasteInsert.bindLong(4, waste.getCount());
            wasteInsert.bindLong(5, waste.getUnitId());
            wasteInsert.bindDouble(6, waste.getAmount());
            wasteInsert.bindLong(7, waste.getTypeId());
            // Each save draws a fresh id from TokenManager, so saving the same waste twice stores
            // different values in this position.
            wasteInsert.bindLong(8, TokenManager.generateUniqueId(context));
            wasteInsert.bindString(9, waste.getNote());
            wasteInsert.execute();
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            wasteInsert.close();
        }
    }

    /**
     * Writes the shared static counter only when the query returns a row; otherwise the counter
     * keeps its previous value.
     */
    public static void loadWasteCount(Context context) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        String test = DbTable.wasteUsed.buildMinIdSql();
        Cursor leastId = db.rawQuery(test, null);
        if (leastId.moveToNext()) {
            WasteUsed.tempIdCounter = leastId.getInt(0);
        }
        leastId.close();
    }

    /**
     * Starts from the first row whatever the current position, and stops at the first row of
     * another record. Rows for recordId must therefore open the cursor. A result with W_ID 4, 4, 9
     * for record 12 yields two JSON objects, because repeats are dropped by W_ID.
     */
    public static JSONArray buildJsonForRecord(Cursor cursor, int recordId) {
        int originalPosition = cursor.getPosition();
        cursor.moveToFirst();
        JSONArray wasteArray = new JSONArray();
        Set<Integer> alreadyNoted = new HashSet<>();
        while (hasRecordRow(cursor, recordId)) {
            Integer id = cursor.getInt(cursor.getColumnIndex("W_ID"));
            if (!alreadyNoted.contains(id)) {
                alreadyNoted.add(id);
                wasteArray.put(toJson(cursor));
            }
            cursor.moveToNext();
        }
        // Restores the caller's position after the scan.
        cursor.moveToPosition(originalPosition);
        return wasteArray;
    }
}
