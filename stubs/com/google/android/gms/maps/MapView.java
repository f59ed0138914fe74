// Stand-in for com.google.android.gms:play-services-maps (not served here; its renderer needs Google Play services):
// only the members the app calls. The map records the markers and camera updates it is given and draws them.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

/** Draws a plain background and one dot per marker, placed within the camera's bounds. */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 234, 237));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** Hands the map to the callback on the main thread, as the real view does once it is ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraUpdate camera = map.getCamera();
        if (camera == null || map.getMarkers().isEmpty()) return;
        LatLngBounds b = camera.bounds;
        float pad = camera.padding;
        double latSpan = Math.max(b.northeast.latitude - b.southwest.latitude, 1e-6);
        double lngSpan = Math.max(b.northeast.longitude - b.southwest.longitude, 1e-6);
        float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        paint.setColor(Color.rgb(211, 47, 47));
        for (Marker m : map.getMarkers()) {
            LatLng p = m.getPosition();
            float x = pad + (float) ((p.longitude - b.southwest.longitude) / lngSpan * w);
            float y = pad + (float) ((b.northeast.latitude - p.latitude) / latSpan * h);
            canvas.drawCircle(x, y, 12, paint);
        }
    }
}
