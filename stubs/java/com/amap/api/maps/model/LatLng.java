/*
 * Stand-in for the AMap map SDK (a map renderer that can't run here): a point, latitude and
 * longitude in degrees.
 */
package com.amap.api.maps.model;

public class LatLng implements Cloneable {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Not clamped or wrapped, as AMap's LatLng is.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public LatLng clone() {
        return new LatLng(latitude, longitude);
    }
}
