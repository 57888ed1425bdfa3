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

    /** The drawable resource of the icon, 0 for an icon drawn from a view. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap of an icon drawn from a view, null for a resource icon. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
