// Stand-in for io.fotoapparat:fotoapparat (not served by any registry here; a camera is a device): only the members
// the app calls. Taking a picture yields a plain generated bitmap of the selected photo resolution.
package io.fotoapparat.parameter;

public class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getArea() {
        return width * height;
    }
}
