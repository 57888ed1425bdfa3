/*
 * Stand-in for the AMap map SDK (a map renderer that can't run here): where the camera looks,
 * its target point and zoom level.
 */
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
