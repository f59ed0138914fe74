/*
 * Holds the single MapView found under a LinearLayout root. bind throws a NullPointerException
 * naming the map view's resource if it is absent, and a ClassCastException if the root is not a
 * LinearLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import app.res.ViewIds;
import util.ViewFinder;

import com.google.android.gms.maps.MapView;

public final class MapViewBinding {
  private final LinearLayout rootView;

  public final MapView mapView;

  private MapViewBinding(LinearLayout rootView, MapView mapView) {
    this.rootView = rootView;
    this.mapView = mapView;
  }

  public static MapViewBinding bind(View rootView) {
    final MapView mapView = ViewFinder.findChildViewById(rootView, ViewIds.mapView);
    if (mapView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.mapView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new MapViewBinding((LinearLayout) rootView, mapView);
  }
}
