/*
 * Shows one recorded trip as a text summary built from the intent extras and its route on a map.
 * The route text is read from preferences under the dateRaw key and parsed into points for both
 * map libraries. When no distance was passed in, it is summed from those points. Both map views
 * are created and receive every lifecycle call, but only the one matching the language stays
 * visible and gets the route drawn.
 */
package com.lanbetro.tv.Carcam.ui.trace;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.custom.tls.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import java.text.DecimalFormat;

/**
 * One trip, opened from the notes list with the extras start, com, duration (time taken), date,
 * timeLine, dateRaw, kiloMeters (null until known: then measured on the route here) and
 * TimeConsumeSeconds. The route is the segment stored in preferences under dateRaw, drawn on
 * AMap for Chinese and on the Google map otherwise.
 */
public class activity_detailed_trace extends Activity {
    private MapView mapView;
    private com.google.android.gms.maps.MapView googleMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_trace);
        // With no extras, an empty Bundle lets every getString below answer null instead of
        // failing.
        Bundle b = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        boolean zh = SomeUtils.isZh(this);
        // No dateRaw, or no segment stored under it, gives an empty point set, so nothing is drawn
        // and a measured distance stays 0.
        String route = b.getString("dateRaw") == null ? null : new PreferencesUtil(this).getString(b.getString("dateRaw"), null);
        final GpsBeanSave points = route == null ? new GpsBeanSave() : GpsUtils.GetGaoDeLatLngList(route.getBytes(), false, false);
        String km = b.getString("kiloMeters");
        if (km == null) {
            float metres = 0;
            // Sums straight-line metres between consecutive points, and with fewer than two points
            // the loop does not run. Example: legs of 1200 m and 800 m give 2000 m, stored as
            // "2.0" km.
            for (int i = 1; i < points.latLngs.size(); i++) {
                metres += AMapUtils.calculateLineDistance(points.latLngs.get(i - 1), points.latLngs.get(i));
            }
            km = String.valueOf(metres / 1000);
        }
        ((TextView) findViewById(R.id.tv_date)).setText(zh ? b.getString("date") : DateUtil.toEnglishDateEx(b.getString("date")));
        ((TextView) findViewById(R.id.tv_info)).setText(b.getString("timeLine")
                + "\n" + getString(R.string.trace_spend, b.getString("duration"))
                + "\n" + getString(R.string.trace_distance, new DecimalFormat("0.0").format(Double.parseDouble(km)))
                + "\n" + getString(R.string.trace_speed, GpsUtils.getSpeed(false, b.getString("TimeConsumeSeconds"), km))
                + "\n" + getString(R.string.trace_start, b.getString("start"))
                + "\n" + getString(R.string.trace_end, b.getString("com")));

        mapView = (MapView) findViewById(R.id.map);
        googleMapView = (com.google.android.gms.maps.MapView) findViewById(R.id.map_en);
        // Points AMap's storage at a folder under the app's root before its view is created below.
        MapsInitializer.sdcardDir = Constant.SDPath.PATH_SYSTEM_ROOT + "amap";
        mapView.onCreate(savedInstanceState);
        // Both views get onCreate even though one is hidden, because onResume, onPause and
        // onDestroy forward to both without checking the language.
        googleMapView.onCreate(savedInstanceState);
        if (zh) {
            googleMapView.setVisibility(View.GONE);
            GpsUtils.GoDrawLineAndMarker(false, false, this, points.latLngs, mapView.getMap());
        } else {
            mapView.setVisibility(View.GONE);
            // The Google map is handed over asynchronously, so the route is drawn in the callback
            // once the map is ready.
            googleMapView.getMapAsync(map -> GpsUtils.GoDrawLineAndMarkerGoogle(false, false, this, points.googlelatLngs, map));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        googleMapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        googleMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        googleMapView.onDestroy();
        super.onDestroy();
    }
}
