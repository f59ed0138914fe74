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

import app.disposables.a_2;

import t2.b_2;
import t2.c_2;
import t2.d_2;

import java.util.ArrayList;

/**
 * Implements t2.e_2 so the map can hand its c_2 back through a(c_2), which is where loading
 * starts.
 */
public class MapFragment extends Fragment implements t2.e_2 {
    public final String TAG = MapFragment.class.getSimpleName();

    private c_2 presenter;
    /**
     * Every marker handed to the presenter is also kept here, so the fit-to-bounds step covers all
     * of them.
     */
    private final ArrayList<v2.e_2> markers = new ArrayList<>();
    MapView mapView;
    private final a_2 disposables = new a_2();


    private void addMarker(v2.e_2 marker) {
        presenter.a(marker);
        markers.add(marker);
    }

    private void zoomToFitMarkers()
    {
        LatLngBounds bounds;
        LatLngBounds.Builder builder;
        // LatLngBounds.Builder.build() throws when no point was included, so an empty list skips
        // zooming entirely.
        if (markers.size() > 0)
        {
            builder = new LatLngBounds.Builder();
            for (v2.e_2 m: markers)
            {
                builder.include(m.y());
            }
            bounds = builder.build();

            // 30 is the padding kept around the fitted bounds.
            presenter.b(b_2.a(bounds, 30));
        }
    }

    @Nullable
    @Override
    public View A0(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
        H1(true);
        View rootView = inflater.inflate(LayoutIds.fragment_map, container,
                false);
        MapViewBinding binding = MapViewBinding.bind(rootView);
        mapView = binding.mapView;
        VisitRepository.getInstance().setFilter("Map");

        mapView.b(savedInstanceState);
        mapView.f();

        // A failure here is only logged, so the view is still returned and the map request below
        // still runs.
        try {
            if (o() != null) {
                d_2.a(o().getApplicationContext());
            }
        } catch (Exception ex) {
            Logger.error("Failed to initialize Map Activity");
            Logger.errorWithStack(ex);
        }
        mapView.a(this);

        return rootView;
    }

    @Override
    public void B0() {
        super.B0();
        if (mapView != null) mapView.c();
    }

    @Override
    public void D0() {
        super.D0();
        disposables.d();
    }


    @Override
    public void M0() {
        super.M0();
        if (mapView != null) mapView.e();
    }

    @Override
    public void R0() {
        super.R0();
        if (mapView != null) mapView.f();
    }


    @Override
    public void a(c_2 googleMap) {
        presenter = googleMap;

        // With no presenter or no context nothing is loaded and no zoom happens.
        if (presenter != null && v() != null) {
            // Held in disposables so D0 cancels a load still running. The zoom runs only on
            // completion, after every marker arrived; an error ends the stream without zooming.
            disposables.a(SiteDao.loadMarkers(v())
                    .V(a9.a_2.b())
                    .N(g8.a_2.a())
                    .S(marker -> {
                        addMarker(marker);
                    }, error -> Logger.errorWithStack(error),
                            () -> zoomToFitMarkers()));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.d();
    }

    @Override
    public void z0(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.z0(menu, inflater);
        inflater.inflate(AnimIds.menu_map, menu);
    }




}
