/*
 * Immutable width and height pair for camera sizes, with helpers for rotation, pixel area and
 * aspect ratio; equality and hashCode depend on both sides.
 */
package camera.param;

import kotlin.jvm.internal.FloatCompanionObject;

public final class Resolution implements CameraParam {

    /**
     * Returns this resolution with width and height swapped.
     */
    public final Resolution rotate() {
        // Turns a landscape 1920x1080 into 1080x1920, which inverts the aspect ratio.
        return new Resolution(height, width);
    }

    public final int area() {
        // For example, 1920x1080 gives 2073600.
        return width * height;
    }

    /**
     * Width over height as a float, so 1920x1080 gives about 1.778; a zero side gives NaN, and
     * every numeric comparison with NaN is false.
     */
    public final float aspectRatio() {
        float ratio;
        if (width != 0 && height != 0) {
            ratio = (float) width / (float) height;
        } else {
            ratio = FloatCompanionObject.INSTANCE.getNaN();
        }

        return ratio;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Resolution) {
                Resolution resolution = (Resolution) o;
                if (width == resolution.width && height == resolution.height) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "Resolution(width=" + width + ", height=" + height + ")";
    }

    public final int width;
    public final int height;

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
