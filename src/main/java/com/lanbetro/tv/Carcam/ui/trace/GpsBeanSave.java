package com.lanbetro.tv.Carcam.ui.trace;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The points of one trip, for each of the two map kinds (GpsUtils.GetGaoDeLatLngList). */
public class GpsBeanSave {
    public List<LatLng> latLngs = new ArrayList<LatLng>();
    /** An ArrayList, so that it can travel in a Bundle as a Serializable. */
    public ArrayList<com.google.android.gms.maps.model.LatLng> googlelatLngs = new ArrayList<com.google.android.gms.maps.model.LatLng>();
}
