// Stand-in for com.patloew.rxlocation.FusedLocation (rxlocation 1.0.5): location updates from the platform
// LocationManager (GPS, else network provider) instead of the Play services fused provider. The last known fix
// comes first; with no enabled provider the stream fails at once. Only the members the app calls.
package com.patloew.rxlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import io.reactivex.Observable;

public class FusedLocation {
    private final Context ctx;

    FusedLocation(Context ctx) {
        this.ctx = ctx;
    }

    @SuppressLint("MissingPermission")
    public Observable<Location> updates(LocationRequest request) {
        return Observable.create(emitter -> {
            LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                    : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
            if (provider == null) {
                emitter.onError(new IllegalStateException("No location provider enabled"));
                return;
            }
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    emitter.onNext(location);
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                emitter.onNext(last);
            }
            // The request's interval is the only thing this stub uses from it; priority, fastest
            // interval, smallest displacement and update count are ignored, with distance fixed at
            // 0. The fused provider that rxlocation calls honours the whole LocationRequest.
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, Looper.getMainLooper());
            emitter.setCancellable(() -> manager.removeUpdates(listener));
        });
    }
}
