/*
 * Writes every message to the Android log under the single tag xmpp, with one method per level;
 * String.valueOf turns a null message into the text null.
 */
package com.garmenia.xmpp.utils.log;

import android.util.Log;

/**
 * xmpp模块日志
 */
public class Mylog {

    private static final String TAG = "xmpp";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
