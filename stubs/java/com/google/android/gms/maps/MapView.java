// Stands in for Google Maps' com.google.android.gms.maps.MapView: draws its map's route on a light background (no tiles, no service).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Shows its GoogleMap's route fitted into the view (longitude scaled by the cosine of the
 * latitude), start green and end red, while resumed. A click calls the map's click listener
 * with the centre of the route.
 */
public class MapView extends FrameLayout {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;
    private boolean resumed;
    private double midLat, midLng, kLng = 1, scale;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFEEF1F4);
        setOnClickListener(v -> {
            if (map != null && map.clickListener != null) {
                map.clickListener.onMapClick(new LatLng(midLat, midLng));
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(this);
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
        invalidate();
    }

    public void onDestroy() {
        resumed = false;
        map = null;
    }

    /** Calls back, later on the main thread, with the map (made by onCreate if not yet). */
    public void getMapAsync(final OnMapReadyCallback callback) {
        MAIN.post(() -> {
            onCreate(null);
            callback.onMapReady(map);
        });
    }

    private float x(LatLng p) {
        return (float) (getWidth() / 2f + (p.longitude - midLng) * kLng * scale);
    }

    private float y(LatLng p) {
        return (float) (getHeight() / 2f - (p.latitude - midLat) * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<LatLng> route = map == null ? null : map.route;
        if (!resumed || route == null || route.isEmpty()) return;
        double s = 90, n = -90, w = 180, e = -180;
        for (LatLng p : route) {
            s = Math.min(s, p.latitude);
            n = Math.max(n, p.latitude);
            w = Math.min(w, p.longitude);
            e = Math.max(e, p.longitude);
        }
        float d = getResources().getDisplayMetrics().density, pad = 16 * d;
        midLat = (s + n) / 2;
        midLng = (w + e) / 2;
        kLng = Math.cos(Math.toRadians(midLat));
        scale = Math.min((getWidth() - 2 * pad) / Math.max((e - w) * kLng, 1e-6), (getHeight() - 2 * pad) / Math.max(n - s, 1e-6));
        Path path = new Path();
        path.moveTo(x(route.get(0)), y(route.get(0)));
        for (LatLng p : route) path.lineTo(x(p), y(p));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * d);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(map.routeColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(46, 160, 67));
        canvas.drawCircle(x(route.get(0)), y(route.get(0)), 6 * d, paint);
        paint.setColor(Color.rgb(198, 40, 40));
        canvas.drawCircle(x(route.get(route.size() - 1)), y(route.get(route.size() - 1)), 6 * d, paint);
    }
}
