/*
 * Parses JSON arrays of clients or client contracts with Gson and writes every element as one row,
 * using a single compiled replace statement inside one database transaction. The save methods
 * compile the statement and hand each element to a binder Consumer. The binder calls back into the
 * static bind methods here, which execute the statement once per element and then clear its
 * bindings. Rows are committed only if every element binds and executes without throwing.
 */
package app.jobsync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quadelix.apps.android.maint.object.api.Client;
import com.quadelix.apps.android.maint.object.api.ClientContract;

import app.data.MaintDatabaseHelper;
import app.database.table.DbTable;
import app.stream.EnumStream;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

import org.json.JSONArray;

public abstract class ClientWriter
{
    public static void bindClient(final SQLiteStatement stmt, final Client item) {
        bindClientRow(stmt, item);
    }
    
    public static void bindClientContract(final SQLiteStatement stmt, final ClientContract item) {
        bindContractRow(stmt, item);
    }
    
    public static void saveClients(final JSONArray json, final Context context) {
        // Gson builds the whole array in memory first; an empty array commits a transaction with
        // no rows.
        final Client[] clients = new GsonBuilder().create().fromJson(json.toString(), Client[].class);
        final SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            final SQLiteStatement stmt = db.compileStatement(DbTable.client.buildReplaceSql());
            try {
                EnumStream.of(Arrays.asList(clients)).forEach(new ClientBinder(stmt));
            } finally {
                // The statement is closed before the transaction is marked successful; any
                // exception from a row skips setTransactionSuccessful, so endTransaction rolls
                // back every row written so far.
                stmt.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    public static void saveClientContracts(final JSONArray json, final Context context) {
        final ClientContract[] contracts = new GsonBuilder().create().fromJson(json.toString(), ClientContract[].class);
        final SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            final SQLiteStatement stmt = db.compileStatement(DbTable.clientContract.buildReplaceSql());
            try {
                EnumStream.of(Arrays.asList(contracts)).forEach(new ClientContractBinder(stmt));
            } finally {
                stmt.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    private static void bindClientRow(final SQLiteStatement stmt, final Client item) {
        stmt.bindLong(1, (long)item.getId());
        stmt.bindString(2, item.getName());
        stmt.bindLong(3, (long)item.getDisableSelectAll());
        stmt.execute();
        // Clearing after each execute keeps one element's values from carrying into the next
        // binding of the shared statement.
        stmt.clearBindings();
    }
    
    private static void bindContractRow(final SQLiteStatement stmt, final ClientContract item) {
        stmt.bindLong(1, (long)item.getId());
        stmt.bindLong(2, (long)item.getClientId());
        stmt.bindString(3, item.getInstructions());
        stmt.bindLong(4, (long)item.getActive());
        stmt.execute();
        stmt.clearBindings();
    }
}
