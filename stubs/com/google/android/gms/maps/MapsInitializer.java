// Stand-in for com.google.android.gms:play-services-maps (not served here; its renderer needs Google Play services):
// only the members the app calls. The map records the markers and camera updates it is given and draws them.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Nothing to load for the stand-in; 0 is ConnectionResult.SUCCESS. */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
