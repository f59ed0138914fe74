/*
 * Keeps the current login token as a lazily loaded static cache over the TOKEN table, and builds
 * long ids that combine the token id with a time-based value. getTokenId and getToken load the row
 * flagged CURRENT = 1 on their first use. saveToken and clearCurrentToken change that flag and
 * then refresh or drop the cache. resetVisitData deletes visit data that has no local changes
 * inside one transaction, then zeroes the current team's sync date.
 */
package app.lansatro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.MaintDatabaseHelper;

import app.database.table.DbTable;

import app.util.Logger;

import java.util.ArrayList;
import java.util.Random;

public final class TokenManager {

    //region ---------------------------------------- CONSTANTS ----------------------------------------

    private static final String logTag = "g0"; //$NON-NLS-1$


    /**
     * Holds the candidate ids handed out since the last clear, so the same 10 ms bucket cannot
     * give out one value twice.
     */
    private static ArrayList recentIds = new ArrayList(1000);
    private static Random random = new Random(System.currentTimeMillis());
    private static TokenManager current = null;
    /**
     * Binds the team id as its single parameter and sets that team's sync DATE to 0.
     */
    private static final String clearSyncDateSql = "UPDATE " + DbTable.teamLastSync.getTableName() + " SET DATE = 0 WHERE TEAM_ID = ? ;";

    //endregion

    //region ---------------------------------------- DATA ----------------------------------------

    private int tokenId;
    private String token;
    private String userName;

    //endregion

    //region ---------------------------------------- LIFECYCLE ----------------------------------------

    private TokenManager(final int tokenId, final String token, final String userName) {
        this.tokenId = tokenId;
        this.token = token;
        this.userName = userName;
    }

    //endregion

    //region ---------------------------------------- PUBLIC ----------------------------------------

    public static long generateUniqueId(final Context context) {
        // getTokenId may query the database; it returns -1 when no current row exists, and
        // otherwise the stored id.
        if (TokenManager.getTokenId(context) < 0) {
            Logger.warnWithTag(logTag + "::createPhoneID", "Got negative id"); //$NON-NLS-1$ //$NON-NLS-2$
            if (current != null) {
                current.tokenId = 3421;
            }
        }
        long id;
        // Retries until the candidate is not already in recentIds; each 10 ms bucket offers ten
        // possible values.
        do {
            id = nextCandidateId(System.currentTimeMillis());
        } while (recentIds.contains(id));
        // The candidate is recorded before being combined with the token id. For token id 7 and
        // candidate 1_000_000_000_500, the result is 7 * 10^12 + 500 = 7_000_000_000_500.
        recentIds.add(id);
        // With no current token the fixed id 3421 stands in, as for a negative one.
        return ((current == null ? 3421 : current.tokenId) * 1000L) * 1_000_000_000L + (id - 1_000_000_000_000L);
    }

    public static int getTokenId(Context context) {
        if (current == null) {
            initCurrentToken(context);
        }
        return current == null ? -1 : current.tokenId;
    }

    public static String getToken(Context context) {
        if (current == null) {
            initCurrentToken(context);
        }
        return current == null ? "" : current.token;
    }

    public static int findTokenId(Context context, String token) {
        SQLiteDatabase database = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        // The cached token is compared ignoring case, while the query below matches the stored
        // text exactly.
        if (current != null && current.token.equalsIgnoreCase(token)) {
            return current.tokenId;
        }
        Cursor c = database.rawQuery("SELECT ID FROM TOKEN WHERE TOKEN = ?;", new String[]{token});
        int id = -1;
        // Only the first matching row is read; with no match the result stays -1.
        if (c.moveToNext()) {
            id = c.getInt(0);
        }
        c.close();
        return id;
    }

    private static void initCurrentToken(Context context) {
        SQLiteDatabase database = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        // Columns are read by position, taking 0 as id, 1 as token and 2 as user name. With no
        // current row, current keeps its previous value.
        Cursor c = database.rawQuery("SELECT * FROM TOKEN WHERE CURRENT = 1;", null);
        if (c.moveToFirst()) {
            int id = c.getInt(0);
            String token = c.getString(1);
            String name = c.getString(2);
            current = new TokenManager(id, token, name);
            Logger.infoWithTag(logTag, "token initialised as  -> " + current.tokenId);
        } else {
            Logger.warn("Could not find current token");
        }
        c.close();
    }

    public static void clearCurrentToken(Context context) {
        SQLiteDatabase database = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        // Unflags every row and drops the cache, so the next getTokenId finds no current row and
        // returns -1 until saveToken runs.
        database.execSQL("UPDATE TOKEN SET CURRENT = 0;");
        current = null;
    }

    private static long nextCandidateId(long currentTimeMillis) {
        // Rounds down to a multiple of 10 and adds 0 to 9, so 1_000_000_000_537 gives a value from
        // 1_000_000_000_530 to 1_000_000_000_539. Once the rounded time passes the first stored
        // id, a new bucket has begun and the list is cleared.
        currentTimeMillis = currentTimeMillis - (currentTimeMillis % 10);
        if (recentIds.size() > 0) {
            if (currentTimeMillis > (Long) recentIds.get(0)) {
                recentIds.clear();
            }
        }
        return currentTimeMillis + random.nextInt(10);
    }

    public static void resetVisitData(Context context) {
        Logger.infoWithTag(logTag, "Resetting visit data");
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();

        // All deletes and the sync reset below commit together only when setTransactionSuccessful
        // is reached.
        db.beginTransaction();
        // Drop every row without local changes; locally changed rows are kept.
        db.execSQL("DELETE FROM JOB_LABOUR_USED_TIMINGS WHERE CHANGED = 0");
        db.execSQL("DELETE FROM JOB_LABOUR_USED         WHERE CHANGED = 0");

        db.execSQL("DELETE FROM JOB_ATTRIBUTE_REPORT    WHERE CHANGED = 0");
        // Report rows are deleted first, so the base row delete then removes every row whose
        // report no longer exists; reversing these two lines would keep them.
        db.execSQL("DELETE FROM JOB_ATTRIBUTE           WHERE ID NOT IN (SELECT ID FROM JOB_ATTRIBUTE_REPORT)");

        // Rows with an ID of 0 or less are kept even when unchanged.
        db.execSQL("DELETE FROM JOB_REPORT              WHERE CHANGED = 0 AND ID > 0");
        db.execSQL("DELETE FROM JOB                     WHERE ID NOT IN (SELECT ID FROM JOB_REPORT)");

        db.execSQL("DELETE FROM WASTE_USED              WHERE CHANGED = 0");

        db.execSQL("DELETE FROM NO_ACCESS_REPORT        WHERE CHANGED = 0");

        db.execSQL("DELETE FROM VISIT_REPORT            WHERE CHANGED = 0");
        db.execSQL("DELETE FROM VISIT                   WHERE ID NOT IN (SELECT ID FROM VISIT_REPORT)");

        // Uses the cached token id, or -1 when there is none, passed as a string parameter.
        db.execSQL(clearSyncDateSql, new String[] {String.valueOf(TokenManager.getTokenId(context))});

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void saveToken(Context context, String token, int tokenId, String username) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        // Inserts the row with CURRENT set to 1.
        db.execSQL(DbTable.token.buildInsertSql(), new Object[] {tokenId, token, username, 1});
        // OR IGNORE keeps an earlier row of the same team: a new login's token replaces its token.
        db.execSQL("UPDATE TOKEN SET TOKEN = ?, USER_NAME = ? WHERE ID = ?;", new Object[] {token, username, tokenId});
        // Leaves CURRENT = 1 only on the saved id; tokenId is an int, so it is concatenated into
        // the SQL as digits.
        db.execSQL("UPDATE TOKEN SET CURRENT = CASE WHEN ID = " + tokenId + " THEN 1 ELSE 0 END;");
        // Reloads the cache from the row just flagged.
        initCurrentToken(context);
    }
    //endregion

}
