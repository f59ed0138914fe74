/*
 * Holds one position fix as latitude, longitude, a time in whole seconds since the epoch, and a
 * LocationSource that tells where the time came from. fromLocation builds a fix from an Android
 * Location and swaps in the phone clock when the fix time is too far off. fromPhone gives zero
 * coordinates with the phone time, and the public constructor takes a Date. Equality and hashing
 * use the four public fields.
 */
package app.lansatro;

import android.location.Location;

import app.database.table.LocationSource;

import java.util.Date;

public final class GpsFix {

    public final double latitude;
    public final double longitude;
    public final long time;
    public final LocationSource source;
    private int rowId = 0;
    private String label = "";


    private GpsFix(double latitude, double longitude, long time, LocationSource source) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.source = source;
    }


    public static GpsFix fromLocation(Location location) {
        // The difference is computed in milliseconds and then divided down to whole seconds, so
        // the 5 * 60 * 60 = 18000 limit below is in seconds. For example, a fix six hours old
        // gives 21600 and takes the phone time as correctedGps.
        long timeDifference = Math.abs((location.getTime() - System.currentTimeMillis()) / 1000);
        // A fix more than five hours away from the phone clock takes the phone's time instead
        if (timeDifference > 5 * 60 * 60) {
            return new GpsFix(location.getLatitude(), location.getLongitude(), System.currentTimeMillis() / 1000, LocationSource.correctedGps);
        } else {
            return new GpsFix(location.getLatitude(), location.getLongitude(), location.getTime() / 1000, LocationSource.gps);
        }
    }

    public static GpsFix fromPhone() {
        return new GpsFix(0.0, 0.0, System.currentTimeMillis() / 1000, LocationSource.phone);
    }

    public LocationSource getSource() {
        return source;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GpsFix)) {
            return false;
        }
        GpsFix other = (GpsFix) obj;
        // Double.compare treats NaN as equal to NaN and keeps 0.0 and -0.0 apart, which matches
        // what Double.hashCode does in hashCode.
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0
                && time == other.time
                && source == other.source;
    }

    @Override
    public int hashCode() {
        int result = Double.valueOf(latitude).hashCode();
        result = 31 * result + Double.valueOf(longitude).hashCode();
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (source != null ? source.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "time -> " + time + ", lat -> " + latitude + ", lon -> " + longitude + ", source -> " + source.name();
    }

    public GpsFix(double latitude, double longitude, Date time, LocationSource source) {
        this.latitude = latitude;
        this.longitude = longitude;
        // The Date milliseconds are divided by 1000, giving the same whole-second unit the
        // factories store.
        this.time = time.getTime() / 1000;
        this.source = source;
    }
}
