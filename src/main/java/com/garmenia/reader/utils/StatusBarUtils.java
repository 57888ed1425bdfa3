/*
 * Tries three ways, in a fixed order, to darken the status bar's text and icons: a vendor
 * extra-flag call found by reflection, a vendor field in the window's layout params, then the
 * platform flag from Android 6.0. The first that succeeds ends the chain and its number is
 * returned, so callers can tint the bar to match. Both reflective helpers report failure as false
 * instead of throwing, which lets the chain fall through on devices without those classes or
 * fields.
 */
package com.garmenia.reader.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Dark status bar text and icons on a light status bar.
 */
public class StatusBarUtils {

    /**
     * Switches the status bar to dark text/icons. Returns which way worked: 1 MIUI, 2 Flyme,
     * 3 Android 6.0+ (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR), 0 none.
     */
    public static int StatusBarLightMode(Activity activity) {
        int result = 0;
        // Below KitKat nothing is tried and 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MIUISetStatusBarLightMode(activity.getWindow(), true)) {
                result = 1;
            } else if (FlymeSetStatusBarLightMode(activity.getWindow(), true)) {
                result = 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A white status bar, as the callers tint it for MIUI and Flyme.
                Window window = activity.getWindow();
                // setStatusBarColor only takes effect while the window draws the system bar
                // backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.WHITE);
                View decorView = window.getDecorView();
                // ORing into the current flags keeps any visibility flags that are already set.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                result = 3;
            }
        }
        return result;
    }

    /**
     * Flyme: sets MEIZU_FLAG_DARK_STATUS_BAR_ICON in the window's meizuFlags.
     */
    private static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag is a static field, so it is read with a null target; meizuFlags is an
            // instance field of this window's params.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // The changed params only reach the window once they are set back.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * MIUI: sets EXTRA_FLAG_STATUS_BAR_DARK_MODE through Window.setExtraFlags.
     */
    private static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The argument is ignored because the field is static.
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The second argument is the mask: with dark true the flag bit is set, and with dark
            // false it is cleared.
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
