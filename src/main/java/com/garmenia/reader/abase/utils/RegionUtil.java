/*
 * Loads region data once from the bundled asset region.txt and decodes the bytes with the platform
 * default charset. It then parses the text with Gson into a Region and caches it in a process-wide
 * instance until clear() drops both.
 */
package com.garmenia.reader.abase.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garmenia.reader.abase.bean.region.Region;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RegionUtil {
    private static RegionUtil instance = null;
    private Context context;
    private Region region;

    private RegionUtil(Context context) {
        this.context = context;
    }

    public static RegionUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RegionUtil(context);
        }
        return instance;
    }

    public Region getRegion() {
        if (region == null) {
            try (InputStream inputStream = context.getResources().getAssets().open("region.txt")) {
                int i;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((i = inputStream.read()) != -1) {
                    bos.write(i);
                }
                String json = bos.toString();
                // An empty asset returns null without caching, and an IOException leaves region
                // null too, so each later call reads the file again.
                if (TextUtils.isEmpty(json)) return null;
                Gson gson = new Gson();
                region = gson.fromJson(json, Region.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return region;
    }

    public void clear() {
        region = null;
        // With instance reset, the next getInstance builds a new object around the Context passed
        // at that time.
        instance = null;
    }
}
