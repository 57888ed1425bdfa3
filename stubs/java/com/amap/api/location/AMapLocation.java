/*
 * Stand-in for the AMap location SDK (a device location service that calls its maker's servers):
 * one position fix, with an error code (0 = a good fix).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorCode == 0 ? "success" : "location failed, error code " + errorCode;
    }
}
