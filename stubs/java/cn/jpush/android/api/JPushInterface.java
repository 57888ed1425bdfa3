/*
 * Stand-in for the JPush push-notification service (a push service that can't be had here):
 * nothing is registered, so there is no registration id.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /**
     * Empty here; JPush's own init starts its push service.
     */
    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** The push registration id; empty, as no device is registered with a push service. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
