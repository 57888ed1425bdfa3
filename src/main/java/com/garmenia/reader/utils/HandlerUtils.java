/*
 * Lazily creates one Handler bound to the main Looper and hands the same instance to every caller;
 * the method is synchronized so concurrent first calls still create only one.
 */
package com.garmenia.reader.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Access to a Handler of the main (UI) thread.
 */
public class HandlerUtils {

    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
