package app.media;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held while the camera is open. getRotation gives the last known
 * orientation snapped to 0, 90, 180 or 270 degrees, the angle a captured picture is turned by.
 */
public class RotationListener extends OrientationEventListener {
    private int rotation = 0;

    public RotationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN (device lying flat) keeps the last value.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        rotation = ((orientation + 45) / 90 % 4) * 90;
    }

    public int getRotation() {
        return rotation;
    }
}
