/*
 * Stand-in for the AMap location SDK (a device location service that calls its maker's servers):
 * receives position fixes.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
