// Stand-in for io.fotoapparat:fotoapparat (not served by any registry here; a camera is a device): only the members
// the app calls. Taking a picture yields a plain generated bitmap of the selected photo resolution.
package io.fotoapparat.characteristic;

public abstract class LensPosition {
    private LensPosition() {
    }

    public static final class Back extends LensPosition {
        public static final Back INSTANCE = new Back();
    }

    public static final class Front extends LensPosition {
        public static final Front INSTANCE = new Front();
    }
}
