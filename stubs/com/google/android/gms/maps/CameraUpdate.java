// Stand-in for com.google.android.gms:play-services-maps (not served here; its renderer needs Google Play services):
// only the members the app calls. The map records the markers and camera updates it is given and draws them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
