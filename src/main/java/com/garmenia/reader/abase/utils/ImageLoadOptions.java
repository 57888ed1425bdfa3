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
            avatarOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.small_user_icon)
                    .showImageForEmptyUri(R.mipmap.small_user_icon)
                    .showImageOnFail(R.mipmap.small_user_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return avatarOption;
    }

    /**
     * Pictures shown with rounded corners (chat pictures).
     */
    public DisplayImageOptions getRoundImageOption() {
        if (roundImageOption == null) {
            roundImageOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_image_bg)
                    .showImageForEmptyUri(R.drawable.default_image_bg)
                    .showImageOnFail(R.drawable.default_image_bg)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(10))
                    .build();
        }
        return roundImageOption;
    }

    /**
     * Plain pictures (book covers).
     */
    public DisplayImageOptions getDisPlayImgOption() {
        if (disPlayImgOption == null) {
            disPlayImgOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_image_bg)
                    .showImageForEmptyUri(R.drawable.default_image_bg)
                    .showImageOnFail(R.drawable.default_image_bg)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return disPlayImgOption;
    }
}
