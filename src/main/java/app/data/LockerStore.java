/*
 * Key-value store over a LOCKER table that keeps every value as text and reads it back as text,
 * int or long. A missing key reads as an empty string or as zero. All access goes through the one
 * lazily created instance, and each call opens the database through MaintDatabaseHelper for the
 * given context.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.Logger;

public final class LockerStore {

    private static LockerStore instance;

    public static LockerStore getInstance() {
        if (instance == null)
            instance = new LockerStore();
        return instance;
    }

    private LockerStore() { }

    /**
     * Returns VALUE from the first row for key, or "" when no row matches, and closes the cursor
     * before returning so callers only ever get a string.
     */
    private String queryValue(String key, Context context) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT VALUE FROM LOCKER WHERE KEY = ?;", new String[] {key});
        String result = cursor.moveToFirst() ? cursor.getString(0) : "";
        if (!cursor.isClosed()) cursor.close();
        return result;
    }

    public int getInt(String key, Context context) {
        String value = queryValue(key, context);
        // A missing key reads as "" and so as 0. Text such as "12a" fails to parse, is logged and
        // also gives 0, so a result of 0 cannot tell absence apart from a stored zero.
        if (value.equals("")) return 0;
        try {
            return Integer.parseInt(value);
        } catch(NumberFormatException e) {
            Logger.errorWithStack(e);
        }
        return 0;
    }

    public long getLong(String key, Context context) {
        String value = queryValue(key, context);
        if (value.equals("")) return 0;
        try {
            return Long.parseLong(value);
        } catch(NumberFormatException e) {
            Logger.errorWithStack(e);
        }
        return 0;
    }

    public void setInt(String key, int value, Context context) {
        // Stored as decimal text, e.g. 42 becomes "42", which getInt parses back.
        setString(key, "" + value, context);
    }

    public void setLong(String key, long value, Context context) {
        setString(key, "" + value, context);
    }

    public void setString(String key, String value, Context context) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        // Upsert in two steps: the insert adds a row for a new key and is skipped when it
        // conflicts with an existing row, and the update then writes the value in either case.
        db.execSQL("INSERT OR IGNORE INTO LOCKER(KEY,VALUE) VALUES (?,?);", new String[]{key, value});
        db.execSQL("UPDATE LOCKER SET VALUE = ? WHERE KEY = ?;", new String[]{value,key});
    }
}
