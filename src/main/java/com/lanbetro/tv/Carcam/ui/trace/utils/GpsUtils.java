package com.lanbetro.tv.Carcam.ui.trace.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The camera's GPS data: a file holds segments (trips), a segment holds points joined by "!",
 * a point is "yyyyMMddHHmmss,latitude,longitude".
 */
public class GpsUtils {
    private static final String TAG = "GpsUtils";
    private static final int ROUTE_COLOR = Color.rgb(33, 110, 220);

    /** The camera's answer to ini.htm?cmd=gpsdatalist: "gpsfolder" (String), "gpsdata" (HashSet of file names). */
    public static HashMap<String, Object> parseGpsJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        JSONArray files = o.getJSONArray("gpsdata");
        HashSet<String> set = new HashSet<String>();
        for (int i = 0; i < files.length(); i++) {
            set.add(files.getString(i));
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("gpsfolder", o.getString("gpsfolder"));
        map.put("gpsdata", set);
        return map;
    }

    /** The points of a segment as {time, lat, lng}, trimmed; empty or malformed points are left out. */
    private static List<String[]> points(String segment) {
        List<String[]> list = new ArrayList<String[]>();
        for (String p : segment.split("!")) {
            String[] f = p.trim().split("\\s*,\\s*");
            if (f.length != 3 || !f[0].matches("\\d{14}")) continue;
            try {
                Double.parseDouble(f[1]);
                Double.parseDouble(f[2]);
                list.add(f);
            } catch (NumberFormatException e) {
                Log.e(TAG, "bad point: " + p);
            }
        }
        return list;
    }

    /**
     * Makes one trip of a segment of two points or more: stores the segment in preferences under
     * the first point's time (dateRaw) and adds the trip, unless there is one with that dateRaw.
     */
    public static void newProcessYIduanLuCheng(PreferencesUtil pre, StringBuilder segment, NotesDataHelper db) {
        List<String[]> pts = points(segment.toString());
        if (pts.size() < 2) return;
        String[] first = pts.get(0), last = pts.get(pts.size() - 1);
        SimpleDateFormat raw = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        raw.setLenient(false);
        Date start, end;
        try {
            start = raw.parse(first[0]);
            end = raw.parse(last[0]);
        } catch (ParseException e) {
            Log.e(TAG, e.toString());
            return;
        }
        long seconds = (end.getTime() - start.getTime()) / 1000;
        long h = seconds / 3600, min = seconds % 3600 / 60;
        String spend = h > 0 ? String.format(Locale.US, "%dh %02dmin", h, min) : min + "min";
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
        String dateRaw = first[0];
        pre.setString(dateRaw, segment.toString());
        db.insert(new NewNotesNodatabase(dateRaw, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(start), spend,
                hm.format(start) + "-" + hm.format(end), null, String.valueOf(seconds),
                first[1] + "," + first[2], last[1] + "," + last[2], false, false));
    }

    /**
     * The points of a stored segment for both map kinds. The two flags (whether the caller still
     * lacks the trip's time or distance) change nothing here: callers work those out themselves.
     */
    public static GpsBeanSave GetGaoDeLatLngList(byte[] segment, boolean needTime, boolean needDistance) {
        GpsBeanSave save = new GpsBeanSave();
        for (String[] p : points(new String(segment))) {
            double lat = Double.parseDouble(p[1]), lng = Double.parseDouble(p[2]);
            save.latLngs.add(new LatLng(lat, lng));
            save.googlelatLngs.add(new com.google.android.gms.maps.model.LatLng(lat, lng));
        }
        return save;
    }

    /**
     * Replaces what the map shows with the route, its start and end markers, and fits the camera
     * to it with a 10dp margin (AMap 2D fits badly with a margin near a quarter of a small map's
     * height). pullRefresh and scrolling (the list's state) do not change the drawing.
     */
    public static void GoDrawLineAndMarker(boolean pullRefresh, boolean scrolling, Context context, List<LatLng> latLngs, AMap map) {
        if (map == null || latLngs == null || latLngs.isEmpty()) return;
        map.clear();
        map.addPolyline(new PolylineOptions().addAll(latLngs).width(8).color(ROUTE_COLOR));
        LatLng start = latLngs.get(0), end = latLngs.get(latLngs.size() - 1);
        map.addMarker(new MarkerOptions().position(start).title("Start")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        map.addMarker(new MarkerOptions().position(end).title("End")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng p : latLngs) bounds.include(p);
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), DensityUtil.dip2px(context, 10)));
    }

    /** The same on the Google map, whose view fits itself to the route. */
    public static void GoDrawLineAndMarkerGoogle(boolean pullRefresh, boolean scrolling, Context context,
                                                 List<com.google.android.gms.maps.model.LatLng> latLngs,
                                                 com.google.android.gms.maps.GoogleMap map) {
        if (map != null && latLngs != null && !latLngs.isEmpty()) map.showRoute(latLngs, ROUTE_COLOR);
    }

    /** Average speed in km/h, one decimal, "0.0" when no time passed. flag: unused (callers pass false). */
    public static String getSpeed(boolean flag, String seconds, String km) {
        double s = seconds == null ? 0 : Double.parseDouble(seconds);
        double d = km == null ? 0 : Double.parseDouble(km);
        return new DecimalFormat("0.0").format(s > 0 ? d / (s / 3600) : 0);
    }
}
