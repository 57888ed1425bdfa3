/* Stand-in for the private base library's bitmap file helpers. */
package com.and.base.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

    /** Writes the bitmap as JPEG (quality 100). Failures are logged, not thrown. */
    public static void compressBmpToFile(Bitmap bmp, File file) {
        write(bmp, file, Bitmap.CompressFormat.JPEG, 100);
    }

    /** Writes the bitmap as PNG. Failures are logged, not thrown. */
    public static void compressBmpToFile_PNG(Bitmap bmp, File file, int quality) {
        write(bmp, file, Bitmap.CompressFormat.PNG, quality);
    }

    /** A thumbnail of the video's first frame, or null. */
    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    private static void write(Bitmap bmp, File file, Bitmap.CompressFormat format, int quality) {
        if (bmp == null || file == null) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bmp.compress(format, quality, out);
            out.flush();
        } catch (IOException e) {
            Logger.e("ImageTools", e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
