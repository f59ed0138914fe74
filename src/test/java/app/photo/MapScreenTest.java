/*
 * Opens the drawer map after clearing one site's stored position, then checks the markers and the
 * camera bounds. A Robolectric shadow stands in for the platform geocoder: the one postcode
 * resolves to fixed coordinates and every other name to an empty list. The test waits for the map
 * to arrive asynchronously and for a camera move. It then reads the bounds of that move through
 * reflection on the map's getCamera method.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.AppFlow;
import app.data.MaintDatabaseHelper;
import app.res.ViewIds;
import app.ui.binding.MapViewBinding;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

/** The drawer's map shows the visits' sites as markers, zoomed to fit them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = MapScreenTest.PostcodeGeocoder.class)
public class MapScreenTest {

    /** The platform geocoder answering one postcode (the host has no geocoding service). */
    @Implements(Geocoder.class)
    public static class PostcodeGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // An empty list for any other name means a geocoded position can only come from this
            // postcode.
            if (!name.equals("NG1 5CD")) return Collections.emptyList();
            Address address = new Address(Locale.UK);
            address.setLatitude(52.9700);
            address.setLongitude(-1.1700);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    @Test
    public void mapShowsSitesByStoredPositionElsePostcodeZoomedToFit() throws Exception {
        // The site's position is cleared after login, so the map has to fall back to the geocoder
        // for that site.
        VisitsActivity visits = AppFlow.login();
        // Beech Court loses its stored position: its marker must come from its geocoded postcode.
        MaintDatabaseHelper.getInstance(visits).getWritableDatabase().execSQL(
                "UPDATE SITE SET LATITUDE = NULL, LONGITUDE = NULL WHERE NAME = ?", new Object[]{"Beech Court"});

        visits.getNavigationView().getMenu().performIdentifierAction(ViewIds.navMap, 0);
        AppFlow.idle();
        Fragment map = visits.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        assertTrue(map instanceof MapFragment);
        GoogleMap[] google = new GoogleMap[1];
        // getMapAsync delivers the map through a callback. A one-element array holds it because
        // the lambda cannot assign a local variable.
        MapViewBinding.bind(map.getView()).mapView.getMapAsync(g -> google[0] = g);
        // Waiting on the camera as well means the fit to the markers has happened before the
        // bounds are read.
        assertTrue(AppFlow.await(() -> google[0] != null && camera(google[0]) != null));

        Map<String, LatLng> markers = new HashMap<>();
        for (Marker m : google[0].getMarkers()) markers.put(m.getTitle(), m.getPosition());
        // Markers are keyed by title, so three entries means three differently titled sites each
        // got a marker.
        assertEquals(3, markers.size());
        assertEquals(52.9548, markers.get("Northgate Estate").latitude, 1e-9);
        assertEquals(52.9700, markers.get("Beech Court").latitude, 1e-9);
        assertEquals(-1.1355, markers.get("Riverside Retail Park").longitude, 1e-9);

        LatLngBounds fitted = camera(google[0]);
        // The southwest latitude 52.9402 is the lowest stored site latitude. The southwest
        // longitude -1.1700 and the northeast latitude 52.9700 both come from the geocoded site,
        // so the fit includes that marker. The northeast longitude -1.1355 is the easternmost
        // site.
        assertEquals(52.9402, fitted.southwest.latitude, 1e-9);
        assertEquals(-1.1700, fitted.southwest.longitude, 1e-9);
        assertEquals(52.9700, fitted.northeast.latitude, 1e-9);
        assertEquals(-1.1355, fitted.northeast.longitude, 1e-9);
    }

    /** The bounds of the camera update the map was moved to (null before any). */
    private static LatLngBounds camera(GoogleMap map) {
        try {
            // getCamera is looked up as a declared method and opened with setAccessible, since it
            // is not called through normal access.
            Method getCamera = GoogleMap.class.getDeclaredMethod("getCamera");
            getCamera.setAccessible(true);
            Object update = getCamera.invoke(map);
            // A null update means the camera has not moved yet, which the wait loop treats as not
            // ready.
            if (update == null) return null;
            // The bounds field is read from the update's runtime class, so any update type that
            // declares a bounds field works.
            Field bounds = update.getClass().getDeclaredField("bounds");
            bounds.setAccessible(true);
            return (LatLngBounds) bounds.get(update);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test instead of being read as "no camera yet".
            throw new AssertionError(e);
        }
    }
}
