/*
 * saveTempImage writes a bitmap as a JPEG into the picture cache directory and records the new
 * file's path against the source path in a static map, which getSourceImagePathByTempImagePath
 * reads back. Both lock the map, so saves and lookups from different threads do not interleave.
 * The map lives only in memory, so its entries are gone once the process ends.
 */
package com.garmenia.reader.utils;

import android.graphics.Bitmap;

import com.and.base.util.FileCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Temporary copies of pictures being edited (cropped or scaled before upload). Each temp file
 * remembers the source picture it was made from, so a picker can preselect the sources again.
 */
public class ImageUtils {

    /** temp image path -> source image path */
    private static final Map<String, String> tempToSource = new HashMap<>();

    /**
     * Saves the bitmap as a JPEG temp file in the picture cache and returns its path, or null
     * when it cannot be written.
     */
    public static String saveTempImage(Bitmap bitmap, String sourcePath, int quality) {
        // The time-based name plus System.nanoTime keeps two saves made in the same moment from
        // writing the same file.
        File file = new File(FileCacheUtil.getInstance().getPicCacheDir(),
                "tempImage_" + FileCacheUtil.getFileNameByTime() + "_" + System.nanoTime() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // quality goes straight to Bitmap.compress, which takes 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String path = file.getAbsolutePath();
        synchronized (tempToSource) {
            // Only a successful write reaches this line, so the map never holds a path whose file
            // failed to open.
            tempToSource.put(path, sourcePath);
        }
        return path;
    }

    /**
     * The source picture a temp image was saved from, or null for a path saveTempImage did not
     * return.
     */
    public static String getSourceImagePathByTempImagePath(String tempImagePath) {
        synchronized (tempToSource) {
            return tempToSource.get(tempImagePath);
        }
    }
}
