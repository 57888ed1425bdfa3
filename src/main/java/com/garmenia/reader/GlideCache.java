/*
 * Configures Glide as it builds its shared instance: bitmaps prefer 32-bit ARGB_8888, and the disk
 * cache is a size-capped LRU cache in the app's picture cache directory.
 */
package com.garmenia.reader;

import android.content.Context;

import com.and.base.util.FileCacheUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideCache implements GlideModule{

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置图片的显示格式ARGB_8888(指图片大小为32bit)
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

        //参数:缓存的路径 ，缓存的大小
        int diskCacheSizeBytes =   100 * 1000 * 1000; // 100 MB
        // 100 * 1000 * 1000 is 100,000,000 bytes, about 95.4 MiB; once that is reached, the least
        // recently used files are evicted.
        builder.setDiskCache(new DiskLruCacheFactory(FileCacheUtil.getInstance().getPicCacheDir(),diskCacheSizeBytes));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
