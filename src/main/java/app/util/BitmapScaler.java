package app.util;

import android.graphics.Bitmap;

/**
 * <p>
 * This class includes a method that can be used to scale down a bitmap
 * to fit within 1024x768.
 */
public final class BitmapScaler {

    /**
     * Scale to max width/height keeping aspect ratio.
     * <p>
     * Bitmaps that already fit within 1024x768 are returned unchanged.
     *
     * @param bitmap    the bitmap to scale
     * @return          the scaled bitmap
     */
    public final Bitmap scaleDown(Bitmap bitmap) {
        double originalHeight = bitmap.getHeight();
        double originalWidth = bitmap.getWidth();
        if (!(originalWidth > 1024.0) && !(originalHeight > 768.0)) {
            // if we should not scale bitmap, return original
            return bitmap;
        }
        // The smaller ratio wins so both sides fit. For example, 2048x1024 gives 0.5 and 0.75, so
        // 0.5 yields 1024x512.
        double ratio = 1024.0 / originalWidth;
        double heightRatio = 768.0 / originalHeight;
        if (!(ratio < heightRatio)) {
            ratio = heightRatio;
        }
        // The int casts truncate, so a side can end up one pixel short.
        int newWidth = (int) (originalWidth * ratio);
        int newHeight = (int) (originalHeight * ratio);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                bitmap,
                newWidth,
                newHeight,
                false);
        return scaledBitmap;
    }
}
