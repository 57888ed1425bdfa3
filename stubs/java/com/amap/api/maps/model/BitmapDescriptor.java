/*
 * Stand-in for the AMap map SDK (a map renderer that can't run here): a marker icon, either a
 * drawable resource or a bitmap drawn from a view.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
