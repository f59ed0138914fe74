// Stand-in for io.fotoapparat:fotoapparat (not served by any registry here; a camera is a device): only the members
// the app calls. Taking a picture yields a plain generated bitmap of the selected photo resolution.
package io.fotoapparat;

import android.content.Context;

import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.view.CameraView;
import kotlin.jvm.functions.Function1;

public class FotoapparatBuilder {
    private final Context context;
    private CameraView view;
    private ScaleType scaleType = ScaleType.CenterCrop;
    private Function1<Iterable<Resolution>, Resolution> photoResolution = ResolutionSelectorsKt.highestResolution();
    private Function1<Iterable<? extends LensPosition>, LensPosition> lensPosition = LensPositionSelectorsKt.back();

    /**
     * The context is stored, but nothing in this stub reads it, whereas the library's builder uses
     * it to reach the device camera.
     */
    FotoapparatBuilder(Context context) {
        this.context = context;
    }

    public FotoapparatBuilder into(CameraView view) {
        this.view = view;
        return this;
    }

    public FotoapparatBuilder previewScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public FotoapparatBuilder photoResolution(Function1<Iterable<Resolution>, Resolution> selector) {
        this.photoResolution = selector;
        return this;
    }

    public FotoapparatBuilder lensPosition(Function1<Iterable<? extends LensPosition>, LensPosition> selector) {
        this.lensPosition = selector;
        return this;
    }

    public Fotoapparat build() {
        if (view == null) throw new IllegalStateException("CameraRenderer is mandatory.");
        return new Fotoapparat(view, scaleType, photoResolution, lensPosition);
    }
}
