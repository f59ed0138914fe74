// Stand-in for io.fotoapparat:fotoapparat (not served by any registry here; a camera is a device): only the members
// the app calls. Taking a picture yields a plain generated bitmap of the selected photo resolution.
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraView;
import kotlin.jvm.functions.Function1;

public class Fotoapparat {
    /** What the stand-in camera offers. */
    static final List<Resolution> RESOLUTIONS = Arrays.asList(new Resolution(640, 480), new Resolution(1280, 960));
    static final List<LensPosition> LENS_POSITIONS = Arrays.asList(LensPosition.Back.INSTANCE, LensPosition.Front.INSTANCE);

    private final CameraView view;
    private final Resolution resolution;
    private final LensPosition lensPosition;

    Fotoapparat(CameraView view, ScaleType scaleType, Function1<Iterable<Resolution>, Resolution> photoResolution,
            Function1<Iterable<? extends LensPosition>, LensPosition> lensPosition) {
        this.view = view;
        this.resolution = photoResolution.invoke(RESOLUTIONS);
        this.lensPosition = lensPosition.invoke(LENS_POSITIONS);
        if (view != null) view.setScaleType(scaleType);
    }

    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder(context);
    }

    public void start() {
        if (view != null) view.setPreviewRunning(true);
    }

    public void stop() {
        if (view != null) view.setPreviewRunning(false);
    }

    /** A plain picture of the selected resolution: one colour, lighter for the front lens. */
    public PhotoResult takePicture() {
        Bitmap bitmap = Bitmap.createBitmap(resolution.width, resolution.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(lensPosition == LensPosition.Back.INSTANCE ? Color.rgb(90, 110, 90) : Color.rgb(150, 170, 150));
        return new PhotoResult(new BitmapPhoto(bitmap, 0));
    }
}
