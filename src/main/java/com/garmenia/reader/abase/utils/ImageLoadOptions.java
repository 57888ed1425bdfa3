/*
 * Lazy singleton holding three DisplayImageOptions, all made by one private builder. They differ
 * only in the placeholder and, for the rounded set, the displayer. Each option is built on its
 * first request and then reused.
 */
package com.garmenia.reader.abase.utils;

import android.graphics.Bitmap;

import com.garmenia.reader.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Shared Universal-Image-Loader display options: avatars, rounded (chat) pictures and plain
 * pictures. All are cached in memory and on disk.
 */
public class ImageLoadOptions {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static ImageLoadOptions instance;

    private DisplayImageOptions avatarOption;
    private DisplayImageOptions roundImageOption;
    private DisplayImageOptions disPlayImgOption;

    public static synchronized ImageLoadOptions getInstance() {
        if (instance == null) {
            instance = new ImageLoadOptions();
        }
        return instance;
    }

    /**
     * User avatars, with the default user icon while loading, for an empty URI and on failure.
     */
    public DisplayImageOptions getAvatarOption() {
        if (avatarOption == null) {
            avatarOption = builder(R.mipmap.small_user_icon).build();
        }
        return avatarOption;
    }

    /**
     * Pictures shown with rounded corners (chat pictures).
     */
    public DisplayImageOptions getRoundImageOption() {
        if (roundImageOption == null) {
            // A corner radius of 10 pixels, not scaled by density, so the corners look smaller on
            // denser screens.
            roundImageOption = builder(R.drawable.default_image_bg).displayer(new RoundedBitmapDisplayer(10)).build();
        }
        return roundImageOption;
    }

    /**
     * Plain pictures (book covers).
     */
    public DisplayImageOptions getDisPlayImgOption() {
        if (disPlayImgOption == null) {
            disPlayImgOption = builder(R.drawable.default_image_bg).build();
        }
        return disPlayImgOption;
    }

    /** Shown while loading, for an empty URI and on failure; cached in memory and on disk. */
    private DisplayImageOptions.Builder builder(int placeholder) {
        // EXACTLY scales the decoded image down to the target view size. RGB_565 stores two bytes
        // per pixel with no alpha, half of ARGB_8888, but transparency is lost. considerExifParams
        // applies the EXIF rotation stored in the file.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
