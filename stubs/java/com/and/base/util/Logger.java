/* Stand-in for the private base library's logging helper, over android.util.Log. */
package com.and.base.util;

import android.util.Log;

public class Logger {

    private static final String DEFAULT_TAG = "Logger";

    public static void d(String tag, String msg) {
        Log.d(tag(tag), text(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), text(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), text(msg));
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    /** Log.x(tag, null) throws, and callers log e.getLocalizedMessage(), which can be null. */
    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }
}
