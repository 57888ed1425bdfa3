/* Stand-in for the private base library's photo crop parameters. */
package com.and.base.util.corp;

import android.net.Uri;

import com.and.base.util.FileCacheUtil;

import java.io.File;

public class CropParams {

    /** Side in pixels of the square crop asked of the gallery. */
    public static final int DEFAULT_OUTPUT = 300;

    /** File that receives the camera picture or the cropped picture. */
    public Uri uri;

    public CropParams() {
        uri = Uri.fromFile(new File(FileCacheUtil.getInstance().getPicCacheDir(), "crop_cache_file.jpg"));
    }
}
