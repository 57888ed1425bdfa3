/*
 * Stand-in for the AMap map SDK (a map renderer that can't run here): the map view draws a plain
 * pale placeholder instead of tiles, keeps the camera and markers in its AMap, and reports the
 * map as loaded as soon as the view is attached to a window.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map;
    private boolean loaded;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF2EFE9);
        map = new AMap();
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            loaded = true;
            // At once: a real map loads well before the location fix its page asked for (which
            // takes a real SDK a second or more), so onMapLoaded must come first.
            map.notifyMapLoaded();
        }
    }

    // The lifecycle calls drive a map renderer; the placeholder has none to start, stop or save.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
