/* Stand-in for the private base library's toast helper. */
package com.and.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void toasts(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void toasts(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void toastL(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Callers pass messages such as e.getLocalizedMessage() and contexts such as getActivity(),
     * so null is ignored. Calls from worker threads are posted to the main thread.
     */
    private static void show(final Context context, final String msg, final int duration) {
        if (context == null || msg == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
