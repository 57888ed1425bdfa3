/*
 * Reads the display height once, at construction, from the activity's resources; a later rotation
 * does not update it.
 */
package com.garmenia.reader.abase.views.timepicker;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of an activity in pixels.
 */
public class ScreenInfo {

    private int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        height = metrics.heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
