// Stand-in for com.patloew.rxlocation.RxLocation (rxlocation 1.0.5). The real one reaches the fused location
// provider through Google Play services, which these machines (and Robolectric) do not have; this one hands out
// a FusedLocation that reads the platform LocationManager. Only the members the app calls.
package com.patloew.rxlocation;

import android.content.Context;

public class RxLocation {
    final Context ctx;

    public RxLocation(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    public FusedLocation location() {
        return new FusedLocation(ctx);
    }
}
