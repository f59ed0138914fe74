/*
 * Static photo helpers that write bitmaps as JPEG files under an app-specific pictures folder,
 * record each file through PhotoDao, and keep one shared in-memory list of the photos in current
 * use. savePhoto and saveCostPhoto build a timestamped name, resolve it under getPicturesDir,
 * scale and compress the bitmap, then append the returned record to the list, while reloadPhotos
 * and reloadCostPhotos replace the list from the database. getPhotos hands out that same list with
 * no locking, so every caller reads and changes one instance. listOrphanFiles finds files in a
 * folder that no stored photo names.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import app.data.PhotoDao;

import app.database.table.DbTable;
import app.database.table.ItemStage;

import app.lansatro.VisitPhoto;
import app.lansatro.VisitRepository;

import app.util.BitmapScaler;
import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Handles photo storage related business logic.
 */
public abstract class ImageStore {

    /**
     * Prefix for warning tags, joined with the method name.
     */
    private static final String TAG = "i";
    private static final ArrayList<VisitPhoto> photos = new ArrayList<>();

    public static void clearPhotos() {
        photos.clear();
    }

    /**
     * An existing file is written over, since FileOutputStream truncates it; the bitmap is scaled
     * through BitmapScaler first, and a false compress result becomes an IOException while the try
     * block still closes the stream.
     */
    private static void compressBitmapToFile(Bitmap bitmap, File file) throws IOException {
        if (!file.createNewFile()) {
            Logger.warnWithTag(TAG + "::compressBitmapToFile", "Picture file already exists, will overwrite");
        }
        Bitmap scaledBitmap = new BitmapScaler().scaleDown(bitmap);
        // Sizes use integer division by 1000, so 1,999 bytes logs as 1kb.
        Logger.info("Attempting to compress bitmap " + scaledBitmap.getWidth() + "x" +
                scaledBitmap.getHeight() + ", " + scaledBitmap.getByteCount() / 1000 + "kb.");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // JPEG quality is 60 on the 0 to 100 scale.
            if (!scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream)) {
                throw new IOException("Image compression failed for file " + file.getAbsolutePath());
            }
        }
        Logger.info("Compressed image to " + file.length() / 1000 + "kb");
    }

    public static void deletePhoto(Context context, VisitPhoto photo) {
        // Removes the photo from memory first, matched by equals, then deletes the stored record.
        photos.remove(photo);
        PhotoDao.deletePhoto(context, photo);
    }

    private static File createImageFile(Context context, int jobId, DbTable table, boolean isSignature) {
        return resolveFile(context, buildImageName(jobId, table, isSignature));
    }

    private static File createCostFile(Context context, long costId) {
        return resolveFile(context, buildCostName(costId));
    }

    /**
     * Example: job 42 saving a signature gives the table name + "_42_SIGNATURE_" + stamp + ".jpg";
     * two saves whose times format to the same stamp get one name, and the second overwrites the
     * first file.
     */
    private static String buildImageName(int jobId, DbTable table, boolean isSignature) {
        String date = VisitRepository.getInstance().getFileStampFormat().format(new Date());
        String type = isSignature ? "_SIGNATURE_" : "_IMG_";
        return table.getTableName() + "_" + jobId + type + date + ".jpg";
    }

    /**
     * Same scheme without a table: "COST_" + id + "_IMG_" + stamp + ".jpg".
     */
    private static String buildCostName(long costId) {
        String date = VisitRepository.getInstance().getFileStampFormat().format(new Date());
        return "COST_" + costId + "_IMG_" + date + ".jpg";
    }

    private static File resolveFile(Context context, String name) {
        File dir = getPicturesDir(context);
        // A null result makes both save methods skip writing and recording.
        if (dir == null) {
            return null;
        }
        return new File(dir.getPath() + File.separator + name);
    }

    public static File getPicturesDir(Context context) {
        File parentDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File directory = new File(parentDir, "/SOMA/");
        // The folder under the app's external pictures directory is made on first use; a failed
        // mkdirs is recorded and yields null.
        if (!directory.exists() && !directory.mkdirs()) {
            Logger.recordMessage("Failed to create directory: " + directory.getAbsolutePath());
            return null;
        } else {
            return directory;
        }
    }

    public static ArrayList<VisitPhoto> getPhotos() {
        return photos;
    }

    /**
     * Example: 4000x3000 has ratio 1.333, so width becomes 1920 and height (int)(1920 / 1.333) =
     * 1440; 3000x4000 gives 1440x1920; a square 2500x2500 takes the second branch and becomes
     * 1920x1920. Images within 1920 on both sides come back as the same object.
     */
    public static Bitmap scaleToFit(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxDimension = 1920;
        if (width <= maxDimension && height <= maxDimension) {
            return bitmap;
        } else {
            float aspectRatio = (float) width / height;
            if (aspectRatio > 1) {
                width = maxDimension;
                height = (int) (width / aspectRatio);
            } else {
                height = maxDimension;
                width = (int) (height * aspectRatio);
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
    }

    public static File[] listOrphanFiles(Context context, File directory) {
        // Loads every stored photo once, then keeps each file whose name matches none of them; the
        // work grows with files times photos.
        ArrayList list = new ArrayList<>(Arrays.asList(PhotoDao.getAllPhotos(context)));
        File[] orphans = directory.listFiles(file -> isUnlisted(list, file));
        // listFiles returns null when directory is not a directory or cannot be read, which
        // becomes an empty array here.
        if (orphans == null) {
            return new File[0];
        } else {
            return orphans;
        }
    }

    public static boolean hasPhotos() {
        return !photos.isEmpty();
    }

    private static boolean isUnlisted(ArrayList<VisitPhoto> photos, File file) {
        for (VisitPhoto photo : photos) {
            // Null entries and null names never count as a match.
            if (photo == null || photo.getFileName() == null) {
                continue;
            }
            // Names compare case-insensitively, so IMG.JPG and img.jpg are the same file.
            if (photo.getFileName().equalsIgnoreCase(file.getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the most recently appended photo, or null for an empty list.
     */
    public static VisitPhoto getLastPhoto() {
        int size = photos.size();
        if (photos.isEmpty()) {
            return null;
        } else {
            return photos.get(size - 1);
        }
    }

    public static void reloadPhotos(Context context, int[] ids, ItemStage type, DbTable dbTable) {
        // Clearing before the add means a query that throws leaves the list empty instead of
        // holding the previous photos.
        photos.clear();
        photos.addAll(Arrays.asList(PhotoDao.getPhotosByRecordIds(context, dbTable, type, ids)));
    }

    public static void reloadCostPhotos(Context context, long costId) {
        photos.clear();
        photos.addAll(Arrays.asList(PhotoDao.getPhotosByPhoneCreatedId(context, costId)));
    }

    /**
     * With a non-zero angle the source is recycled, so callers must use only the returned bitmap
     * afterwards; zero returns the source untouched.
     */
    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            source.recycle();
            source = rotatedBitmap;
        }
        return source;
    }

    public static void savePhoto(int jobId, DbTable table, ItemStage type, Bitmap bitmap, Context context) {
        File file = createImageFile(context, jobId, table, type.isSignature());
        if (file != null) {
            try {
                ImageStore.compressBitmapToFile(bitmap, file);
                ImageStore.photos.add(
                        PhotoDao.insertJobPhoto(context, jobId, table, type, file.getAbsolutePath()));
                // Passes the whole in-memory list, not just the new record, so every listed photo
                // is stamped now with the phone fix and later with a refined location.
                LocationTasks.removePhotos(context, (VisitPhoto[]) photos.toArray(new VisitPhoto[0]));
            } catch (Exception e) {
                Logger.logAndRecord("IOException swallowed while trying to save new image.", e);
            }
        }
    }

    /**
     * Unlike savePhoto, only IOException is caught and no location update is started; displayOrder
     * goes straight into the stored record.
     */
    public static void saveCostPhoto(long costId, ItemStage type, Bitmap bitmap, Context context, int displayOrder) {
        File file = createCostFile(context, costId);
        if (file != null) {
            try {
                ImageStore.compressBitmapToFile(bitmap, file);
                photos.add(PhotoDao.insertCostItemPhoto(context, costId, type, file.getAbsolutePath(), displayOrder));
            } catch (IOException e) {
                Logger.logAndRecord("IOException swallowed while trying to save new image.", e);
            }
        }
    }
}
