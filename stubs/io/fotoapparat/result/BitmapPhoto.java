// Stand-in for io.fotoapparat:fotoapparat (not served by any registry here; a camera is a device): only the members
// the app calls. Taking a picture yields a plain generated bitmap of the selected photo resolution.
package io.fotoapparat.result;

import android.graphics.Bitmap;

public class BitmapPhoto {
    public final Bitmap bitmap;
    public final int rotationDegrees;

    public BitmapPhoto(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }
}
