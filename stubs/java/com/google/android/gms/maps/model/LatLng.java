// Stands in for Google Maps' com.google.android.gms.maps.model.LatLng (the Play services library is not on Maven Central).
package com.google.android.gms.maps.model;

/** A point in degrees. */
public final class LatLng implements java.io.Serializable {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
