/*
 * Writes downloaded staff records and staff responsibility records into local tables. Each public
 * method compiles one statement for its table and binds the fields of every JSON element by column
 * position. All rows run inside a single transaction that is committed only if the loop completes.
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

public abstract class StaffDataSaver {
    /**
     * Elements that lack a field or hold a non-integer value are logged and skipped, while the
     * rest are still written. Any other exception escapes before setTransactionSuccessful, so the
     * finally block rolls back every row of the batch and then closes the statement.
     */
    public static void saveStaffResponsibilities(JSONArray items, Context context) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        SQLiteStatement responsibilityInsert = db.compileStatement(DbTable.staffResponsibility.buildReplaceSql());

        try {
        for (int i = 0; i < items.length(); i++)  {
            try {

                JSONObject responsibility = items.getJSONObject(i);
                // Binding stops at the first missing field and leaves earlier positions set. The
                // next element rebinds all six before executing, so no leftover value reaches the
                // table.
                responsibilityInsert.bindLong(1, responsibility.getInt(ResponsibilityField.PersonResponsibilityID.name()));
                responsibilityInsert.bindLong(2, responsibility.getInt(ResponsibilityField.StaffID.name()));
                responsibilityInsert.bindLong(3, responsibility.getInt(ResponsibilityField.ResponsibleForRecordID.name()));
                responsibilityInsert.bindLong(4, responsibility.getInt(ResponsibilityField.ResponsibleForRecordTypeID.name()));
                responsibilityInsert.bindLong(5, responsibility.getInt(ResponsibilityField.ResponsibilityTypeID.name()));
                responsibilityInsert.bindLong(6, responsibility.getInt(ResponsibilityField.PersonTypeID.name()));

                responsibilityInsert.execute();

                responsibilityInsert.clearBindings();
            }catch (JSONException e){
                Logger.errorWithStack(e);
            }
        }

        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            responsibilityInsert.close();
        }
    }


    /**
     * Follows the same batch pattern as saveStaffResponsibilities. Positions 1 to 5 take StaffID,
     * Forename, Surname, Email and Telephone in that order, which differs from the order of the
     * enum constants.
     */
    public static void saveStaff(JSONArray items, Context context) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        SQLiteStatement staffInsert = db.compileStatement(DbTable.staff.buildReplaceSql());


        try {
        for (int i = 0; i < items.length(); i++)  {
            try {
                JSONObject staffMember = items.getJSONObject(i);
                staffInsert.bindLong(1, staffMember.getInt(StaffField.StaffID.name()));
                staffInsert.bindString(2, staffMember.getString(StaffField.Forename.name()));
                staffInsert.bindString(3, staffMember.getString(StaffField.Surname.name()));
                staffInsert.bindString(4, staffMember.getString(StaffField.Email.name()));
                staffInsert.bindString(5, staffMember.getString(StaffField.Telephone.name()));

                staffInsert.execute();
                staffInsert.clearBindings();
            }catch (JSONException e){
                Logger.errorWithStack(e);
            }
        }

        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            staffInsert.close();
        }
    }

    private enum StaffField {
        StaffID, Surname, Forename, Active, Email, Telephone
    }

    /**
     * Key names for responsibility elements, listed in the same order as their bind positions 1 to
     * 6.
     */
    enum ResponsibilityField {
        PersonResponsibilityID, StaffID, ResponsibleForRecordID, ResponsibleForRecordTypeID, ResponsibilityTypeID, PersonTypeID
    }
}
