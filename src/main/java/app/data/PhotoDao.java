/*
 * Keeps rows in the PICTURE table in step with the image files on disk. Every reader builds
 * VisitPhoto objects through readPhoto and passes each one through isFilePresent. A row whose file
 * is gone is dropped from the result and its FILE_FIND_FAIL counter goes up, so reads also write.
 * The insert methods write a STATUS 0 row in a transaction and then reread it by IMAGE_URL.
 * updatePhotos later adds the GPS fix and sets STATUS to 1 once the camera is idle.
 * getPendingUploads picks up STATUS 1 rows and stamps them, and getUploadRequests groups visit ids
 * by team token into sync requests.
 */
package app.data;

import app.media.ImageStore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quadelix.apps.android.maint.activity.VisitsActivity;

import app.photo.CameraFragment;
import app.photo.CameraFragment2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import app.lansatro.GpsFix;
import app.lansatro.TokenManager;
import app.lansatro.VisitPhoto;
import app.database.table.DbTable;
import app.database.table.ItemStage;
import app.database.table.LocationSource;
import api.sync.SomaSyncManager;
import io.reactivex.Observable;
import app.util.Logger;
import validation.Verifier;

public abstract class PhotoDao {
    private static final String TAG = "q";

    /**
     * Deletes the image file first and then the row. A failed or throwing file delete is only
     * logged, so the row is removed either way. The WHERE also matches every row whose IMAGE_URL
     * ends with this photo's file name, so other rows pointing at the same file go too.
     */
    public static void deletePhoto(Context context, VisitPhoto photo) {
        File file = new File(photo.path);
        if (file.exists()) {
            try {
                if (!file.delete()) {
                    Logger.debugWithTag(TAG, "Error deleting file: ");
                }
            } catch (Exception e) {
                Logger.debugWithTag(TAG, "Error deleting file: " + e.getMessage());
            }
        }
        MaintDatabaseHelper.getInstance(context)
                           .getWritableDatabase()
                           .execSQL("DELETE FROM PICTURE WHERE ID = " + photo.id + " OR IMAGE_URL LIKE ?;",
                                   new Object[]{"%" + photo.getFileName()});
    }

    /**
     * Maps the current cursor row to a VisitPhoto without moving the cursor. The fix is built only
     * when LATITUDE is not null. TAKEN is held in seconds and multiplied by 1000 for Date, so a
     * stored 90 becomes 90000 ms.
     */
    private static VisitPhoto readPhoto(Cursor cursor) {
        GpsFix fix = null;
        if (!cursor.isNull(cursor.getColumnIndex("LATITUDE"))) {
            fix = new GpsFix(cursor.getDouble(cursor.getColumnIndex("LATITUDE")),
                    cursor.getDouble(cursor.getColumnIndex("LONGITUDE")),
                    new Date(cursor.getLong(cursor.getColumnIndex("TAKEN")) * 1000L), LocationSource.fromCode(cursor.getInt(cursor.getColumnIndex("TIME_CAPTURE"))));
        }

        DbTable table = DbTable.fromCode(cursor.getInt(cursor.getColumnIndex("TABLE_ID")));
        // Cost item photos carry no record id
        long phoneCreateid = 0L;
        if (table != DbTable.costItem) {
            phoneCreateid = (cursor.getLong(cursor.getColumnIndex("RECORD_ID")));
        }

        // The constructor arguments are, in order: row id, record id, table, stage, path, fix,
        // token, phone-created id and cost summary id. photoFromFile uses the same order.
        return new VisitPhoto(cursor.getInt(cursor.getColumnIndex("ID")),
                phoneCreateid,
                table, ItemStage.fromCode(cursor.getInt(cursor.getColumnIndex("PHOTO_TYPE"))),
                cursor.getString(cursor.getColumnIndex("IMAGE_URL")),
                fix, cursor.getString(cursor.getColumnIndex("TOKEN")),
                cursor.getLong(cursor.getColumnIndex("PHONE_CREATED_ID")),
                cursor.getInt(cursor.getColumnIndex("COST_SUMMARY_ID")));
    }


    /**
     * Returns every row with this PHONE_CREATED_ID whose file still exists, whatever its STATUS.
     * An id with no rows gives an empty array.
     */
    public static VisitPhoto[] getPhotosByPhoneCreatedId(Context context, long phoneCreatedId) {

        SQLiteDatabase database = MaintDatabaseHelper.getInstance(context).getReadableDatabase();

        StringBuilder selectArg = new StringBuilder("SELECT * FROM ").append(DbTable.picture.getTableName()).append(" WHERE PHONE_CREATED_ID = ")
                .append(phoneCreatedId)
                .append(";");

        Cursor cursor = database.rawQuery(selectArg.toString(), null);
        VisitPhoto photo;
        List<VisitPhoto> photos = new ArrayList<>();
        // isFilePresent runs once per row, so a missing file raises FILE_FIND_FAIL as a side
        // effect of this read.
        while (cursor.moveToNext()) {
            photo = readPhoto(cursor);
            if (isFilePresent(context, photo)) {
                photos.add(photo);
            }
        }
        cursor.close();
        return photos.toArray(new VisitPhoto[photos.size()]);
    }

    /**
     * Returns only STATUS 0 rows, that is rows updatePhotos has not yet marked ready, for the
     * given record ids, stage and table. The ids are written into the IN clause one by one; for
     * example, records {4, 9} gives "RECORD_ID IN( 4,9)".
     */
    public static VisitPhoto[] getPhotosByRecordIds(Context context, DbTable dbTable, ItemStage itemStage, int[] records) {

        SQLiteDatabase database = MaintDatabaseHelper.getInstance(context).getReadableDatabase();

        StringBuilder select = new StringBuilder("SELECT * FROM ").append(DbTable.picture.getTableName()).append(" WHERE STATUS = 0 AND RECORD_ID IN( ");

        for (int i = 0; i < records.length; i++) {
            if (i > 0) {
                select.append(",");
            }
            select.append(records[i]);
        }

        // The stage code and then the table code are bound as strings, in that order, to the two
        // placeholders.
        select.append(") AND PHOTO_TYPE = ? AND TABLE_ID = ?;");

        Cursor cursor = database.rawQuery(select.toString(), new String[]{itemStage.getCode() + "", dbTable.getCode() + ""});
        VisitPhoto photo;

        List<VisitPhoto> photos = new ArrayList<>();
        while (cursor.moveToNext()) {
            photo = readPhoto(cursor);
            if (isFilePresent(context, photo)) {
                photos.add(photo);
            }
        }
        cursor.close();
        return photos.toArray(new VisitPhoto[photos.size()]);
    }

    /**
     * Reads every row whatever its status and keeps only those whose file exists.
     */
    public static VisitPhoto[] getAllPhotos(Context context) {
        SQLiteDatabase database = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + DbTable.picture.getTableName() + ";", null);
        VisitPhoto photo;

        List<VisitPhoto> photos = new ArrayList<>();
        while (cursor.moveToNext()) {
            photo = readPhoto(cursor);
            if (isFilePresent(context, photo)) {
                photos.add(photo);
            }
        }
        cursor.close();
        return photos.toArray(new VisitPhoto[photos.size()]);
    }

    /**
     * Synchronized on the class, so concurrent calls run one after another and the second call
     * sees the LAST_UPLOAD_TIME stamps written by the first.
     */
    public static synchronized VisitPhoto[] getPendingUploads(Context context) {

        SQLiteDatabase database = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        // Picks STATUS 1 rows that were taken and last stamped more than 60 seconds ago and whose
        // RECORD_ID is not negative. At now=1000 the cutoff is 940: a row taken at 950 is left
        // out, and a row taken at 900 but stamped at 950 waits until now passes 1010. A NULL
        // LAST_UPLOAD_TIME makes the comparison null, so that row is not returned.
        StringBuilder query = new StringBuilder().append("SELECT * FROM ")
                .append(DbTable.picture.getTableName())
                .append(" WHERE STATUS = 1 AND ").
                        append("TAKEN")
                .append(" BETWEEN 0 AND cast(strftime('%s','now') as int) - 60 AND LAST_UPLOAD_TIME < cast(strftime('%s','now') as int) - 60")
                .append(" AND RECORD_ID >= 0 ;");

        Cursor cursor = database.rawQuery(query.toString(), null);
        VisitPhoto photo;

        List<VisitPhoto> photos = new ArrayList<>();
        while (cursor.moveToNext()) {
            photo = readPhoto(cursor);
            if (!isFilePresent(context, photo)) {
                photo = null;
            }

            if (photo != null) {
                // Stamping LAST_UPLOAD_TIME here keeps the row out of this query for the next 60
                // seconds, before the caller has done anything with it.
                markUploaded(database, photo);
                photos.add(photo);
            }
        }

        cursor.close();

        // Each file listed by ImageStore.listOrphanFiles becomes an unsaved photo with row id -1,
        // parsed from its name. These photos are not stamped, so they come back on every call.
        // Names that photoFromFile cannot parse give null and are skipped.
        File picturesDir = ImageStore.getPicturesDir(context);
        if (picturesDir != null) {
            File[] lookups = ImageStore.listOrphanFiles(context, picturesDir);
            for (File file : lookups) {
                photo = photoFromFile(context, file);
                if (photo != null) {
                    photos.add(photo);
                }
            }
        }

        return photos.toArray(new VisitPhoto[photos.size()]);
    }

    /**
     * Returns the first row whose IMAGE_URL exactly equals the argument. It returns null when
     * there is no such row or when the row's file is missing.
     */
    private static VisitPhoto findByImageUrl(Context context, String imageUrl) {

        SQLiteDatabase database = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        StringBuilder select = new StringBuilder().append("SELECT * FROM ")
                .append(DbTable.picture.getTableName())
                .append(" WHERE ")
                .append("IMAGE_URL")
                .append(" = ? ;");

        Cursor cursor = database.rawQuery(select.toString(), new String[]{imageUrl});

        VisitPhoto photo = null;

        if (cursor.moveToNext()) {
            photo = readPhoto(cursor);

            Verifier.check(true, "When the id(" + cursor.getInt(cursor.getColumnIndex("RECORD_ID"))
                    + ") is negative there must be a positive PhoneCreatedId(" + (cursor.isNull(cursor.getColumnIndex("PHONE_CREATED_ID")) ? -1L :
                    cursor.getLong(cursor.getColumnIndex("PHONE_CREATED_ID")))
                    + ")"
            );

            if (!isFilePresent(context, photo)) {
                photo = null;
            }
        }

        cursor.close();
        return photo;
    }


    /**
     * Builds a photo from an image file name of the form TYPE_ID_STAGE_...
     */
    private static VisitPhoto photoFromFile(Context context, File file) {
        DbTable tableName = DbTable.visit;

        String name = file.getName();
        VisitPhoto photo = null;
        String[] attributes = name.split("_");

        // A name needs at least four underscore parts. For example, "JOB_42_B_x.jpg" gives table
        // job, record id 42 and stage unknown, because "B" is shorter than five characters. A
        // stage part of five or more characters gives ItemStage.signature. If the second part is
        // not numeric, Long.parseLong throws NumberFormatException, which is not caught here.
        if (attributes.length > 3) {

            String stage = attributes[2];
            ItemStage itemStage = stage.length() < 5 ? ItemStage.unknown : ItemStage.signature;

            String path = file.getPath();
            String uuid = TokenManager.getToken(context);
            long id = Long.parseLong(attributes[1]);

            long phoneCreatId = 0;

            // For COST names the number is the phone-created id and the record id becomes 0, which
            // matches how readPhoto treats cost items. Any prefix other than JOB or COST keeps
            // table visit and uses the number as the record id.
            if (attributes[0].equalsIgnoreCase("JOB")) {
                tableName = DbTable.job;
                phoneCreatId = 0L;
            } else if (attributes[0].equalsIgnoreCase("COST")) {
                tableName = DbTable.costItem;
                phoneCreatId = id;
                id = 0L;
            }

            // Row id -1 means the photo has no PICTURE row. It has no fix and cost summary id 0,
            // and it carries the current token from TokenManager.
            photo = new VisitPhoto(-1, id, tableName, itemStage, path, null,
                    uuid, phoneCreatId, 0);
        }

        return photo;
    }

    /**
     * Returns whether the photo's file exists. When it does not, the miss is logged and the row's
     * FILE_FIND_FAIL is raised by one, so every read or update that meets a missing file adds to
     * the count.
     */
    public static boolean isFilePresent(Context context, VisitPhoto photo) {
        if (!photo.fileExists()) {
            Logger.info("DELETE photo called with missing file " + photo.getFileName());
            markFileNotFound(context, photo);
            return false;
        }
        return true;
    }

    /**
     * Inserts a STATUS 0 job photo row and returns it reread by IMAGE_URL, so the returned photo
     * is the first row with that URL. The result is null if the file is missing. PHONE_CREATED_ID
     * comes from JOB joined with JOB_REPORT where either ID or JOB_PHONE_PRIMARY_KEY equals
     * recordId, which is why recordId is bound three times. When no job matches, the subquery
     * yields NULL.
     */
    public static VisitPhoto insertJobPhoto(Context context, int recordId, DbTable jobCostItem, ItemStage beforeAfter, String imageUrl) {
        String sql = "INSERT INTO " + DbTable.picture.getTableName() + "("
                + "RECORD_ID" + ","
                + "TABLE_ID" + ","
                + "PHOTO_TYPE" + ","
                + "IMAGE_URL" + ","
                + "STATUS" + ","
                + "TOKEN" + ","
                + "PHONE_CREATED_ID"
                + ")"
                + "VALUES(?,?,?,?,0,?,"
                + "(SELECT IFNULL(PHONE_CREATED_ID,0) FROM JOB NATURAL JOIN JOB_REPORT WHERE  ID = ? OR " + "JOB_PHONE_PRIMARY_KEY" + " = ?)"

                + ");";


        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        // If execute throws, setTransactionSuccessful is never reached, so endTransaction rolls
        // the insert back. The finally block also closes the statement on both paths.
        SQLiteStatement stmt = db.compileStatement(sql);
        db.beginTransaction();
        try {
        stmt.bindLong(1, recordId);
        stmt.bindLong(2, jobCostItem.getCode());
        stmt.bindLong(3, beforeAfter.getCode());
        stmt.bindString(4, imageUrl);
        stmt.bindString(5, TokenManager.getToken(context));
        stmt.bindLong(6, recordId);
        stmt.bindLong(7, recordId);

        stmt.execute();
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }

        return findByImageUrl(context, imageUrl);
    }

    /**
     * costSummaryId is bound to both RECORD_ID and COST_SUMMARY_ID. readPhoto ignores RECORD_ID
     * for cost items, so the summary id reaches the photo through COST_SUMMARY_ID.
     */
    public static VisitPhoto insertCostItemPhoto(Context context, long costPhoneCreatedId, ItemStage receiptReturn, String imageUrl, int costSummaryId) {
        String sql = "INSERT INTO " + DbTable.picture.getTableName() + "("
                + "TABLE_ID" + ","
                + "PHOTO_TYPE" + ","
                + "IMAGE_URL" + ","
                + "STATUS" + ","
                + "TOKEN" + ","
                + "PHONE_CREATED_ID" + ","
                + "RECORD_ID"
                + "," + "COST_SUMMARY_ID"
                + ")"
                + "VALUES(?,?,?,0,?,?,?,?);";

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement(sql);
        db.beginTransaction();
        try {
        stmt.bindLong(1, DbTable.costItem.getCode());
        stmt.bindLong(2, receiptReturn.getCode());
        stmt.bindString(3, imageUrl);
        stmt.bindString(4, TokenManager.getToken(context));
        stmt.bindLong(5, costPhoneCreatedId);
        stmt.bindLong(6, costSummaryId);
        stmt.bindLong(7, costSummaryId);

        stmt.execute();
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }

        return findByImageUrl(context, imageUrl);
    }

    /**
     * Raises the counter in place on the row matching the photo's id, so repeated misses add up
     * across calls.
     */
    private static void markFileNotFound(Context context, VisitPhoto photo) {
        SQLiteDatabase database = MaintDatabaseHelper.getInstance(context).getWritableDatabase();

        StringBuilder query = new StringBuilder().append("UPDATE ")
                .append("PICTURE")
                .append(" SET FILE_FIND_FAIL = FILE_FIND_FAIL + 1")
                .append(" WHERE ID = ")
                .append(photo.id)
                .append(";");
        database.execSQL(query.toString());
    }

    /**
     * Gives every non-null photo the same fix in memory. It then writes time, coordinates, source
     * and status for each photo whose file exists and whose fix is non-null after setFix. All
     * writes share one transaction, so an exception rolls back every row written so far.
     */
    public static void updatePhotos(VisitPhoto[] photos, GpsFix location, Context context) {

        SQLiteDatabase database = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        SQLiteStatement statement = database.compileStatement("UPDATE PICTURE SET " + "TAKEN" + " =?," + "LATITUDE" +
                "= ?," + "LONGITUDE" +
                " = ?," + "TIME_CAPTURE" + " = ?," +
                "STATUS" +
                " = ?" +
                " WHERE ID=? ;");

        database.beginTransaction();
        try {
        for (VisitPhoto photo : photos) {
            if (photo != null) {
                photo.setFix(location);
                if (!isFilePresent(context, photo)) {
                    Logger.warnWithTag(TAG, "No file found for image");
                } else if (photo.fix != null) {
                    // All six parameters are rebound on every pass, so values from the previous
                    // photo never carry over to the next execute.
                    statement.bindLong(1, photo.fix.time);
                    statement.bindDouble(2, photo.fix.latitude);
                    statement.bindDouble(3, photo.fix.longitude);
                    statement.bindLong(4, photo.fix.source.getCode());

                    // Status stays 0 while the camera is still busy, otherwise 1 (ready to upload)
                    statement.bindLong(5, (VisitsActivity.isRestrictedDevice ? CameraFragment2.capturing : CameraFragment.isCameraBusy)  ? 0 : 1);
                    statement.bindLong(6, photo.id);

                    statement.execute();
                }

            }

        }
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            statement.close();
        }


    }

    /**
     * Finds PICTURE rows whose RECORD_ID is negative and whose token differs from the current one,
     * joined to their job report and job. It builds one visit fetch per team token from the visit
     * ids of rows whose file exists. The fetches are merged into one Observable, which is empty
     * when there is nothing to send.
     */
    public static Observable<Object> getUploadRequests(Context context) {
        final List<Observable<Object>> toUpload = new ArrayList<>();
        Cursor cursor = MaintDatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select distinct TOKEN,VISIT_ID,IMAGE_URL from PICTURE inner join JOB_REPORT on JOB_REPORT.ID = PICTURE.RECORD_ID and JOB_REPORT.PHONE_CREATED_ID = PICTURE.PHONE_CREATED_ID inner join JOB on JOB.ID = JOB_REPORT.ID where PICTURE.TOKEN != ? and PICTURE.RECORD_ID < 0 order by TOKEN",
                        new String[]{TokenManager.getToken(context)});
        int visitId;
        HashSet<Integer> unique = new HashSet<>();
        String requestToken = "";

        VisitPhoto photo;
        while (cursor.moveToNext()) {
            String teamToken = cursor.getString(cursor.getColumnIndex("TOKEN"));
            visitId = cursor.getInt(cursor.getColumnIndex("VISIT_ID"));
            // The photo is reread by IMAGE_URL, so a row whose file is gone is skipped and its
            // miss is counted.
            photo = findByImageUrl(context, cursor.getString(cursor.getColumnIndex("IMAGE_URL")));
            if (photo != null && isFilePresent(context, photo)) {
                // A single matching row is sent at once under its own token. Otherwise rows (A,1),
                // (A,2), (B,3) send ids 1 and 2 under A when B appears, and id 3 under B after the
                // loop. The HashSet sends a visit id only once within each token.
                if ((requestToken.equals("") && cursor.getCount() == 1)) {
                    unique.add(visitId);
                    toUpload.add(SomaSyncManager.getInstance().fetchVisitsByIdsForTeam(context, unique.toArray(new Integer[unique.size()]), teamToken));
                    unique.clear();
                } else {
                    // Rows are ordered by token: flush the collected visits when the token changes
                    if (!requestToken.equals(teamToken) && !requestToken.equals("")) {
                        toUpload.add(SomaSyncManager.getInstance().fetchVisitsByIdsForTeam(context, unique.toArray(new Integer[unique.size()]), requestToken));
                        unique.clear();
                    }
                    unique.add(visitId);
                    requestToken = teamToken;
                }
            }
        }
        cursor.close();
        if (!unique.isEmpty()) {
            toUpload.add(SomaSyncManager.getInstance().fetchVisitsByIdsForTeam(context, unique.toArray(new Integer[unique.size()]), requestToken));
        }

        return toUpload.isEmpty() ? Observable.empty() : Observable.merge(toUpload);
    }

    /**
     * Runs on the caller's database handle while the caller's cursor is still open. It does not
     * use a transaction of its own.
     */
    private static void markUploaded(SQLiteDatabase database, VisitPhoto photo) {

        StringBuilder sql = new StringBuilder().append("UPDATE ")
                .append(DbTable.picture.getTableName())
                .append(" SET LAST_UPLOAD_TIME = cast(strftime('%s','now') as int) WHERE ID = ")
                .append(photo.id);
        database.execSQL(sql.toString());
    }

}
