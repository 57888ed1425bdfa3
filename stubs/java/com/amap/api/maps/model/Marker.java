/*
 * Stand-in for the AMap map SDK (a map renderer that can't run here): a marker on a map, its
 * position and icon; remove takes it off the map.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

    private final AMap map;
    private LatLng position;
    private BitmapDescriptor icon;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        map.removeMarker(this);
    }

    /** Takes the marker off the map and lets go of its icon. */
    public void destroy() {
        remove();
        icon = null;
    }
}
