// Stand-in for com.google.android.gms:play-services-maps (not served here; its renderer needs Google Play services):
// only the members the app calls. The map records the markers and camera updates it is given and draws them.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
