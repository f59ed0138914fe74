/*
 * Shows site markers on a Google map. onCreateView binds the MapView, forwards onCreate and
 * onResume to it, initializes the Maps library and requests the map asynchronously. onMapReady
 * then loads markers from SiteDao on an io thread and adds each one on the main thread. When the
 * load completes, it fits the camera to all the markers. The pause, resume, low-memory and destroy
 * callbacks are forwarded to the MapView.
 */
package app.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLngBounds;

import app.data.SiteDao;
import app.lansatro.VisitRepository;
import app.res.AnimIds;
import app.res.LayoutIds;
import app.ui.binding.MapViewBinding;
import app.util.Logger;

import app.disposables.CompositeDisposable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Implements OnMapReadyCallback so the map can hand its GoogleMap back through
 * onMapReady(GoogleMap), which is where loading starts.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {
    public final String TAG = MapFragment.class.getSimpleName();

    /**
     * Null until onMapReady assigns it. addMarker and zoomToFitMarkers are only reached after
     * that.
     */
    private GoogleMap map;
    /**
     * Every marker handed to the map is also kept here, so the fit-to-bounds step covers all
     * of them.
     */
    private final ArrayList<MarkerOptions> markers = new ArrayList<>();
    MapView mapView;
    private final CompositeDisposable disposables = new CompositeDisposable();


    private void addMarker(MarkerOptions marker) {
        map.addMarker(marker);
        markers.add(marker);
    }

    /**
     * With no markers the camera is left where it is. Otherwise the bounds cover every kept
     * marker, with a padding of 30 pixels.
     */
    private void zoomToFitMarkers()
    {
        LatLngBounds bounds;
        LatLngBounds.Builder builder;
        if (markers.size() > 0)
        {
            builder = new LatLngBounds.Builder();
            for (MarkerOptions m: markers)
            {
                builder.include(m.getPosition());
            }
            bounds = builder.build();

            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
        // Makes onCreateOptionsMenu run so the map menu is shown.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(LayoutIds.fragment_map, container,
                false);
        MapViewBinding binding = MapViewBinding.bind(rootView);
        mapView = binding.mapView;
        VisitRepository.getInstance().setFilter("Map");

        // MapView needs the fragment lifecycle forwarded to it by hand, starting with onCreate and
        // the saved state.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // A failed initialization is only logged, and getMapAsync is still called.
        try {
            if (getActivity() != null) {
                MapsInitializer.initialize(getActivity().getApplicationContext());
            }
        } catch (Exception ex) {
            Logger.error("Failed to initialize Map Activity");
            Logger.errorWithStack(ex);
        }
        mapView.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed here rather than in onDestroyView, so the view keeps its map until the
        // fragment itself ends.
        if (mapView != null) mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // With no map or no context nothing is loaded and no zoom happens.
        if (map != null && getContext() != null) {
            // Held in disposables so onDestroyView cancels a load still running. The zoom runs only on
            // completion, after every marker arrived; an error ends the stream without zooming.
            disposables.add(SiteDao.getSiteMarkers(getContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(marker -> {
                        addMarker(marker);
                    }, error -> Logger.errorWithStack(error),
                            () -> zoomToFitMarkers()));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items from other fragments before the map menu is inflated.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AnimIds.menu_map, menu);
    }




}
