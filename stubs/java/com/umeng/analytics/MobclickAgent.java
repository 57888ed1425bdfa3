/*
 * Stand-in for the Umeng analytics agent (a statistics service that sends to its maker's servers):
 * page and session events are not recorded anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * Empty here, while the real Umeng agent starts timing a usage session for the context.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
