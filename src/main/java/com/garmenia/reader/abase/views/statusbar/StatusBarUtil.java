/*
 * A single static helper that sets the status bar colour through the window. Below Lollipop it
 * does nothing, since Window.setStatusBarColor exists only from API 21.
 */
package com.garmenia.reader.abase.views.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colouring.
 */
public class StatusBarUtil {

    /**
     * Colours the status bar of an activity whose content may be swiped away (swipe-back): the
     * colour is set on the window, so the content view is left as it is.
     */
    public static void setColorForSwipeBack(Activity activity, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent status bar ignores the colour, so that flag is cleared, and the window
            // has to draw system bar backgrounds for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
