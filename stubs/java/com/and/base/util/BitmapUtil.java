/* Stand-in for the private base library's bitmap decoding helper. */
package com.and.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /** Longest side, in pixels, of a decoded picture. */
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes a picture file, sampled down by powers of two so that its longest side is at most
     * 1280 px. Null when the file is missing or cannot be decoded.
     */
    public static Bitmap getdecodeBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        int longest = Math.max(options.outWidth, options.outHeight);
        while (longest / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
