/*
 * Manages the app's single SQLite database: a lazily created shared instance opens the file and,
 * on every construction, runs onCreate so tables are created, obsolete triggers dropped and
 * missing columns added. Other methods read and write through getReadableDatabase and
 * getWritableDatabase, which the class overrides to return an in-memory database when the inMemory
 * flag is set. It also answers sync queries against TEAM_LAST_SYNC, moves old UPDATE_LOG rows into
 * that table once, and copies the database file out to external storage or back in from a fixed
 * file.
 */
package app.data;

import app.database.table.DbTable;
import app.lansatro.TokenManager;
import app.media.ImageStore;
import app.util.Logger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public final class MaintDatabaseHelper extends SQLiteOpenHelper {

    private final static String logTag = "c";

    /**
     * Singleton instance of this helper.
     */
    private static MaintDatabaseHelper instance;

    /**
     * Whether we are running in-memory only.
     */
    private static boolean inMemory;

    /**
     * Cached handle reused by tableExists and, when in-memory mode is on, returned by the database
     * getters while it is open.
     */
    private SQLiteDatabase database;



    public MaintDatabaseHelper(Context context) {
        // Version 42 is passed to the base helper, but onUpgrade does nothing, so schema changes
        // reach existing installs only through the onCreate call below.
        super(context, "MaintAppDatabase.db", null, 42);
        // Schema setup runs on every construction, not only when the file is first created, so
        // everything onCreate does must be repeatable against an existing database.
        onCreate(getWritableDatabase());
    }

    /**
     * Drop any obsolete trigger definitions.
     * @param db A writeable database used to drop the triggers.
     */
    private void dropTriggers(final SQLiteDatabase db) {
        for(DbTable dbTable : new DbTable[] {DbTable.visit, DbTable.jobAttribute, DbTable.job}) {
            // IF EXISTS makes each drop a no-op when the trigger is absent, so this is repeatable
            // on every onCreate.
            db.execSQL("DROP TRIGGER IF EXISTS " + dbTable.getTableName() + "_REPORT_INS ");
        }
    }

    private boolean tableExists(String tableName) {
        // Reopens the cached handle if it was never set or has been closed, so the query below
        // always runs on an open database.
        if(database == null || !database.isOpen())
            database = getWritableDatabase();

        // Counts sqlite_master rows of type "table" with the given name, so the result is 0 or 1.
        Cursor cursor = database.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", tableName}
        );

        // An empty cursor is treated as "table not found" rather than an error.
        if(!cursor.moveToFirst()) {
            // Something went wrong.
            cursor.close();
            return false;
        }

        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * Add columns that may not have existed in the original table definition.
     * @param db A writable database to add columns to.
     */
    private void addMissingColumns(SQLiteDatabase db) {

        // Each call checks first, so an existing column is left alone and the whole list can rerun
        // on every onCreate; new columns go to the end of the table.
        addColumnIfMissing(db, DbTable.noAccessReport, "changed", "integer default 0");

        addColumnIfMissing(db, DbTable.visitReport, "visit_end_lat", "real");
        addColumnIfMissing(db, DbTable.visitReport, "visit_end_long", "real");

        addColumnIfMissing(db, DbTable.teamMember, "name", "text");

        addColumnIfMissing(db, DbTable.picture, "TOKEN", "TEXT");
        addColumnIfMissing(db, DbTable.picture, "PHONE_CREATED_ID", "INTEGER DEFAULT(0)");
        addColumnIfMissing(db, DbTable.picture, "LAST_UPLOAD_TIME", "INTEGER DEFAULT(0)");
        addColumnIfMissing(db, DbTable.picture, "FILE_FIND_FAIL", "INTEGER DEFAULT(0)");
        addColumnIfMissing(db, DbTable.picture, "COST_SUMMARY_ID", "INTEGER DEFAULT(0)");

        addColumnIfMissing(db, DbTable.visit, "TENDER_ID", "INTEGER DEFAULT(0)");

        addColumnIfMissing(db, DbTable.masterJobSubType, "DISABLED", "INTEGER DEFAULT(0)");
        addColumnIfMissing(db, DbTable.masterJobSubType, "IS_EXTRA_WORKS", "INTEGER DEFAULT(0)");
        addColumnIfMissing(db, DbTable.masterJobSubType, "IS_OPERATIONS", "INTEGER DEFAULT(0)");

        addColumnIfMissing(db, DbTable.pickListItem, "CODE", "TEXT");
        addColumnIfMissing(db, DbTable.pickListItem, "INTEGER_ONE", "INTEGER DEFAULT(0)");
        addColumnIfMissing(db, DbTable.pickListItem, "INTEGER_TWO", "INTEGER DEFAULT(0)");

        addColumnIfMissing(db, DbTable.pickListSpecific, "CODE", "TEXT");
        addColumnIfMissing(db, DbTable.pickListSpecific, "INTEGER_ONE", "INTEGER DEFAULT(0)");
        addColumnIfMissing(db, DbTable.pickListSpecific, "INTEGER_TWO", "INTEGER DEFAULT(0)");

        addColumnIfMissing(db, DbTable.site, "SITE_TEXT", "TEXT");

        addColumnIfMissing(db, DbTable.visitReport, "URL_SHOWN", "INTEGER DEFAULT(0)");

        addColumnIfMissing(db, DbTable.visit, "TENDER_DESCRIPTION", "TEXT");

        addColumnIfMissing(db, DbTable.costSummary, "TEAM_ID", "INTEGER REFERENCES TOKEN (ID)");

        addColumnIfMissing(db, DbTable.client, "DISABLE_SELECT_ALL", "BOOLEAN DEFAULT(0)");

        addColumnIfMissing(db, DbTable.job, "NO_COMPLIANT_OPERATIVES", "INTEGER DEFAULT(0)");
    }

    private void addColumnIfMissing(SQLiteDatabase db, DbTable table, String columnName, String columnType) {
        if(!columnExists(db, table, columnName)) {
            // Name and type are uppercased, and a null type adds the column with no type. For
            // ("changed", "integer default 0") the statement is "ALTER TABLE <table> ADD COLUMN
            // CHANGED INTEGER DEFAULT 0;". The later columnExists check matches without case, so
            // it still finds the column.
            db.execSQL("ALTER TABLE "+ table.getTableName() +" ADD COLUMN "
                    +columnName.toUpperCase()+" "+(columnType!=null?columnType.toUpperCase():"")+";");
        }
    }

    /**
     * Copies a file from one location to another location.
     * @param sourceFile Location to read file from.
     * @param destFile Location to copy file to.
     * @throws IOException
     */
    private void copyFile(final File sourceFile, final File destFile) throws IOException {
        Logger.infoWithTag(logTag, "copyFile sourceFile: " + sourceFile.toString() + " to destFile: " + destFile.toString());
        if (!destFile.exists()) {
            // A failed create is only logged; the copy still goes ahead and fails on open if the
            // file really cannot be written.
            if(!destFile.createNewFile()) {
                Logger.warnWithTag(logTag+"::copyFile", "Failed to create file "+destFile.getAbsolutePath());
            }
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            // Opening a FileOutputStream truncates any existing destination, so the copy replaces
            // the old contents instead of merging with them.
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Both channels are closed in finally even when the transfer throws; the exception
            // still reaches the caller.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Returns path to the database file.
     */
    private File getDatabaseFile() {
        File f = null;
        try {
            // Opening the database here is what gives the path, so any failure to open yields
            // null, which callers must check.
            f = new File(getReadableDatabase().getPath());
        } catch (Exception e) {
            Logger.errorWithTag(logTag + "::getDatabaseFile", "Exception caught");
            Logger.recordNonFatal(e);
        }
        return f;
    }

    /**
     * Singleton accessor.
     * @param context Used as an application context to create the database.
     * @return A singleton that can be used to access the database.
     */
    public static synchronized MaintDatabaseHelper getInstance(final Context context) {
        if(instance == null) {
            // Keeps the application context, so the long-lived singleton does not hold on to an
            // activity or other short-lived context.
            instance = new MaintDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Creates an in-memory instance of this database.
     */
    private SQLiteDatabase createInMemoryDatabase() {
        // A null path makes SQLite create a fresh, empty in-memory database on each call. The
        // result is not stored in the database field.
        SQLiteDatabase result = SQLiteDatabase.create(null);
        return result;
    }

    /**
     * Check that the column exists in the table
     * @param db
     * @param table
     * @param columnName
     * @return
     */
    private boolean columnExists(final SQLiteDatabase db, DbTable table, String columnName) {
        Cursor c = db.rawQuery("PRAGMA table_info(" + table.getTableName() + ")", null);
        boolean found = false;
        while(c.moveToNext()) {
            String column = c.getString(c.getColumnIndex("name"));
            // The whole cursor is scanned even after a match; a case-insensitive match counts as
            // present.
            if(columnName.equalsIgnoreCase(column)) {
                found = true;
            }
        }
        c.close();
        return found;
    }

    public void rebuildSchema() {
        // Reruns the same repeatable setup as construction against the current writable database.
        onCreate(getWritableDatabase());
    }

    /**
     * Gets the date of last sync and compares it to the current time to see if we've had a recent sync.
     *
     * @param context
     * @return true if time since last sync is more than 87000 seconds
     */
    public boolean isSyncStale(Context context) {
        long dateOfLastSync = getLastSyncDate(context);
        // A value of 0 means no sync row exists, and that case is reported as not stale. Example:
        // last sync 1,000,000 s, now 1,090,000 s gives 90,000 > 87,000, so the sync is stale.
        if(dateOfLastSync > 0) {
            // Milliseconds are converted to seconds to match the stored sync date.
            long currentTime = System.currentTimeMillis() / 1000;
            long timeSinceLastSync = currentTime - dateOfLastSync;

            return timeSinceLastSync > 87000L;
        }
        return false;
    }

    /**
     * Gets the date of last sync from the device
     *
     * @param context
     * @return lastUpdate Unix time
     */
    public long getLastSyncDate(Context context) {
        long lastUpdate = 0;
        // Looks up the row for the current token's team and the visit table's code. If there is no
        // row, the result stays 0, which isSyncStale treats as never synced.
        Cursor mCursor = getReadableDatabase()
                .rawQuery("SELECT DATE FROM TEAM_LAST_SYNC WHERE TEAM_ID = " + TokenManager.getTokenId(context) + " AND TABLE_ID = " + DbTable.visit.getCode(), null);
        if (mCursor.moveToFirst()) {
            lastUpdate = mCursor.getInt(0);
        }
        mCursor.close();
        return lastUpdate;
    }

    /**
     * Migrates existing UPDATE_LOG to the new TEAM_LAST_SYNC table and drops the existing (obsolete) UPDATE_LOG.
     *
     * @param context
     */
    public void migrateUpdateLog(Context context) {
        final SQLiteDatabase db = getWritableDatabase();

        // Check if data already exists in the TEAM_LAST_SYNC table
        SQLiteStatement checkTeamLastSync = db.compileStatement("SELECT COUNT(ID) FROM " + DbTable.teamLastSync.getTableName() + ";");
        // Any existing TEAM_LAST_SYNC row means the migration already ran, so it is skipped to
        // avoid duplicate rows.
        long recordCount = checkTeamLastSync.simpleQueryForLong();
        checkTeamLastSync.close();

        // Data is already present?
        if(recordCount > 0) {
            return;
        }

        // Check we still have an UPDATE_LOG!
        if(tableExists(DbTable.updateLog.getTableName())) {
            Cursor mCursor = db.rawQuery("SELECT ID,DATE FROM UPDATE_LOG", null);
            while (mCursor.moveToNext()) {
                // Each UPDATE_LOG ID becomes a TABLE_ID, paired with the current token as TEAM_ID
                // and the original DATE.
                db.execSQL("INSERT INTO " + DbTable.teamLastSync.getTableName() + " (TABLE_ID,TEAM_ID,DATE)"
                        + "VALUES(" + mCursor.getInt(0) + "," + TokenManager.getTokenId(context) + "," + mCursor.getInt(1) + ");");
            }
            mCursor.close();

            // Dropping UPDATE_LOG after the copy means later calls find no source table even if
            // TEAM_LAST_SYNC is emptied.
            db.execSQL("DROP TABLE IF EXISTS " + DbTable.updateLog.getTableName());
        }
    }

    /**
     * Reset PICTURE table picture status using uploaded as integer = 1
     * not upload integer = 0
     */
    public void resetPictureStatus() {
        final SQLiteDatabase db = getWritableDatabase();
        // No WHERE clause, so every picture row gets STATUS 1 at once.
        String sql = "UPDATE PICTURE SET STATUS = 1;";
        db.execSQL(sql);
    }

    public void restoreDatabaseFromDevice(Context ctx) {
        try {
            File dbFile = getDatabaseFile();
            // Get access to the files dir on the device
            File[] externalStorageVolumes =
                    ctx.getExternalCacheDirs();
            // These directories are only listed and logged; the file restored below comes from
            // elsewhere.
            for(File file : externalStorageVolumes) {
                String[] files = file.list();
                if(files != null) {
                    for (String f : files) {
                        Logger.debug("Copying file to device: " + f);
                    }
                }
            }
            File dbfile2;
            // One manufacturer uses a fixed absolute path; every other device reads
            // database_file.db from the ImageStore pictures directory.
            if(Build.MANUFACTURER.equalsIgnoreCase("SONY"))
                dbfile2 = new File("/storage/6561-6437/Pictures/SOMA/database_file.db");
            else
                dbfile2 = new File(ImageStore.getPicturesDir(ctx), "/database_file.db");
            if (dbFile != null) {
                // Closing first releases the open connection, so the file can be overwritten and
                // the next getWritableDatabase opens the copied contents.
                close();
                copyFile(dbfile2, dbFile);
                // Running onCreate on the restored file adds any tables or columns it lacks,
                // bringing it up to the current schema.
                onCreate(getWritableDatabase());
                Toast.makeText(ctx.getApplicationContext(), "Database file database_file.db loaded into the app.", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            // Any failure, including a missing source file, is logged and shown as a toast instead
            // of being thrown.
            Logger.errorWithStack(e);
            Toast.makeText(ctx.getApplicationContext(), "Failed to restore Database file.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copy database file to a folder in External Memory
     */
    public File exportDatabaseToExternal(Context ctx) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(ctx, "External SD card not mounted", Toast.LENGTH_LONG).show();
            return null;
        }

        // Exports go to a "support" folder under the app's external files directory, always under
        // the same file name, so each export overwrites the previous one.
        String externalDbDirString = ctx.getExternalFilesDir(null) + "/support/";
        File internalDbFile = new File(getInstance(ctx).getReadableDatabase().getPath());
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File externalDbDir;
        try
        {
            externalDbDir = new File(externalDbDirString);
            // A failed mkdirs is not checked here; opening the output stream below would then
            // throw and the method returns null.
            if (!externalDbDir.exists() && externalDbDir.mkdirs()) {
                Logger.infoWithTag(logTag, "copyFileToExternal: Created new folder at "+externalDbDirString);
            }

            inputStream = new FileInputStream(internalDbFile);
            //Open the empty db as the output stream
            outputStream = new FileOutputStream(externalDbDirString+"MaintAppDatabase.db");
            //transfer bytes from the inputfile to the outputfile
            byte[] buff = new byte[1024];
            int length;
            // Copies 1 KB at a time until read returns -1 at end of file.
            while ((length = inputStream.read(buff)) != -1)
            {
                outputStream.write(buff, 0, length);
            }
            //Close the streams
            inputStream.close();
            outputStream.close();

            File exportedDbFile =
                    new File(externalDbDirString+"MaintAppDatabase.db");

            // Returns the exported file for the caller to use, or null if it is missing after the
            // copy.
            if(exportedDbFile.exists()) {
                return exportedDbFile;
            }
            else {
                return null;
            }
        }
        catch (Exception e) {
            Logger.errorWithStack(e);
        }
        finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return null;
    }

    private static void closeQuietly(Closeable closeable) {
        // Null is accepted because a stream may never have been opened when an exception came
        // earlier.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.errorWithStack(e);
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // In in-memory mode the cached handle is returned only while open; otherwise each call
        // gets a new empty in-memory database.
        if(inMemory) {
            if (this.database == null || !this.database.isOpen()) {
                return createInMemoryDatabase();
            }
            else {
                return this.database;
            }
        }
        else {
            return super.getReadableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Mirrors getReadableDatabase, so both getters give the same handle in in-memory mode.
        if(inMemory) {
            if(this.database == null || !this.database.isOpen()) {
                return createInMemoryDatabase();
            }
            else {
                return this.database;
            }
        }
        else {
            return super.getWritableDatabase();
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Setup tables.
        for(String createStatement : DbTable.allCreateStatements()) {
            // Tables are created first because the trigger drops and column additions below work
            // on these tables.
            db.execSQL(createStatement);
        }

        // Drop any obsolete triggers.
        dropTriggers(db);

        // Add columns to get table(s) in a working state.
        addMissingColumns(db);
    }

    /**
     * Left empty: version changes are carried by the onCreate call made on each construction.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVerson, int newVersion) {

    }

    int queryFirstInt(DbTable dbTable) {
        // Only values below -1 are kept. For example, a first value of -5 returns -5, while 3, -1
        // or an empty result all return -1.
        Cursor c = this.getReadableDatabase().rawQuery(dbTable.buildMinIdSql(), new String[0]);
        int iResult = -1;
        // Use the first id only if it is below -1, otherwise keep the default of -1
        if(c.moveToNext()) {
            if(c.getInt(0) < -1) {
                iResult = c.getInt(0);
            }
        }
        c.close();
        return iResult;
    }

    public Integer[] getIdsForTable(Context mContext, DbTable dbTable) {
        MaintDatabaseHelper db = MaintDatabaseHelper.getInstance(mContext);
        // Goes through the shared instance instead of this object; the array is sized from the
        // cursor count, so each row fills exactly one slot.
        Cursor c = db.getReadableDatabase().rawQuery(dbTable.buildOrphanCheckSql(), null);
        Integer[] iArray = new Integer[c.getCount()];
        int i = 0;
        while (c.moveToNext()) {
            iArray[i] = c.getInt(0);
            ++i;
        }
        c.close();
        return iArray;
    }
}
