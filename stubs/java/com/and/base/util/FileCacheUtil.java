/* Stand-in for the private base library's cache directory helper. */
package com.and.base.util;

import android.content.Context;
import android.os.Environment;

import com.and.base.BaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileCacheUtil {

    private static FileCacheUtil instance;

    private FileCacheUtil() {
    }

    public static synchronized FileCacheUtil getInstance() {
        if (instance == null) {
            instance = new FileCacheUtil();
        }
        return instance;
    }

    /**
     * The app's external cache directory, else its internal cache directory. Before the
     * application exists (static initialisers) it falls back to a folder on external storage.
     * Ends with "/" and exists.
     */
    public String getRootCacheDir() {
        File root = null;
        BaseApplication app = BaseApplication.application;
        if (app != null) {
            root = app.getExternalCacheDir();
            if (root == null) {
                root = app.getCacheDir();
            }
        }
        if (root == null) {
            root = new File(Environment.getExternalStorageDirectory(), "cache");
        }
        return ensureDir(root);
    }

    public String getPicCacheDir() {
        return ensureDir(new File(getRootCacheDir(), "pic"));
    }

    public String getVoiceCacheDir() {
        return ensureDir(new File(getRootCacheDir(), "voice"));
    }

    /**
     * Deletes everything under the cache directories: the root cache (with the picture and voice
     * folders) and the context's external cache directory.
     */
    public void deleteExternalAllCache(Context context) {
        deleteContents(new File(getRootCacheDir()));
        if (context != null && context.getExternalCacheDir() != null) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    public static String getFileNameByTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static boolean isSDCardExistAndCanRead() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                && Environment.getExternalStorageDirectory().canRead();
    }

    private static String ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = dir.getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }
}
