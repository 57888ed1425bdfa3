/*
 * Stand-in for the AMap map SDK (a map renderer that can't run here): what a new marker looks
 * like and where it goes. The placeholder map is flat and untilted, so perspective and flat only
 * keep the call chain.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        return this;
    }
}
