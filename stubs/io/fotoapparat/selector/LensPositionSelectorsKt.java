// Stand-in for io.fotoapparat:fotoapparat (not served by any registry here; a camera is a device): only the members
// the app calls. Taking a picture yields a plain generated bitmap of the selected photo resolution.
package io.fotoapparat.selector;

import io.fotoapparat.characteristic.LensPosition;
import kotlin.jvm.functions.Function1;

public final class LensPositionSelectorsKt {
    private LensPositionSelectorsKt() {
    }

    /** Picks the back lens when the camera has one. */
    public static Function1<Iterable<? extends LensPosition>, LensPosition> back() {
        return available -> {
            for (LensPosition p : available) {
                if (p instanceof LensPosition.Back) return p;
            }
            return null;
        };
    }
}
