/*
 * Stand-in for the AMap map SDK (a map renderer that can't run here): the map's on-screen
 * controls. The placeholder map draws no controls.
 */
package com.amap.api.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
