/*
 * Asks the PackageManager for activities matching the intent with MATCH_DEFAULT_ONLY, so only
 * those that accept default-category launches count; an empty result means false.
 */
package com.garmenia.reader.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Intent helpers.
 */
public class IntentUtils {

    /**
     * Whether some activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
