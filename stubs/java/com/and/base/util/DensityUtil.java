/* Stand-in for the private base library's screen density and size helper. */
package com.and.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    private final DisplayMetrics metrics;

    private DensityUtil(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static DensityUtil getInstance(Context context) {
        return new DensityUtil(context);
    }

    public static int dipToPixels(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public int dip2px(float dip) {
        return (int) (dip * metrics.density + 0.5f);
    }

    public int getWindowWidth() {
        return metrics.widthPixels;
    }

    public int getWindowHeight() {
        return metrics.heightPixels;
    }
}
