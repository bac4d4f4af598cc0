// Stands in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps the route its MapView draws (no tiles, no service).
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The map behind one MapView. Use it on the main thread. */
public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    final List<LatLng> route = new ArrayList<LatLng>();
    int routeColor;
    OnMapClickListener clickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** Replaces what the map shows with this route, in this colour, with start and end markers. */
    public void showRoute(List<LatLng> points, int color) {
        route.clear();
        route.addAll(points);
        routeColor = color;
        view.invalidate();
    }

    /** Hands back, later on the main thread, a picture of the map as it is drawn then. */
    public void snapshot(final SnapshotReadyCallback callback) {
        MapView.MAIN.post(() -> {
            Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(b));
            callback.onSnapshotReady(b);
        });
    }
}
