/*
 * Decodes images from files, resources, streams and byte arrays into bitmaps near a requested
 * size, and encodes bitmaps back into PNG bytes or size-capped JPEG bytes. Each decode runs twice
 * through BitmapFactory. initOptions sets up a bounds-only pass that fills outWidth and outHeight,
 * and getOptions turns those into an inSampleSize and switches the options to a full decode.
 * getScaledBitmap then rescales the sampled result to the exact target while keeping the aspect
 * ratio. A width or height of -1 means that side is derived from the other through the image's
 * aspect ratio.
 */
package com.garmenia.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.garmenia.reader.MyApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {
    private static final String TAG = BitmapUtils.class.getSimpleName();

    public static Bitmap getBitmap(String path, int width, int height) {
        return loadResizedBitmap(path, width, height);
    }

    public static Bitmap loadResizedBitmap(String path, int width, int height) {
        return loadResizedBitmap(path, width, height, false);
    }

    /**
     * Returns options for the first, bounds-only pass: with inJustDecodeBounds set, BitmapFactory
     * fills outWidth and outHeight without allocating pixels, and getOptions later clears the flag
     * for the real decode. The inNativeAlloc field is set through reflection only where the
     * platform class declares it; otherwise the lookup fails and the options come back without it.
     */
    public static BitmapFactory.Options initOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;//内存不足时图片可被回收(防止OOM)
        options.inInputShareable = true;
        options.inSampleSize = 1;
        try {
            Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
            field.setBoolean(options, true);
        } catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e) {
            //ignore
        }
        return options;
    }

    /**
     * Builds a rotation matrix from the EXIF orientation tag of the file at path. Any orientation
     * other than the three plain rotations, including the mirrored ones, leaves the identity
     * matrix, and so does an unreadable file, so applying the result is then a plain copy.
     */
    public static Matrix getMatrixByExif(String path) {
        int orientation_id;
        Matrix matrix = new Matrix();
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation_id = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // degrees90
            if (orientation_id == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.setRotate(90);
            }
            // degrees180
            if (orientation_id == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.setRotate(180);
            }

            if (orientation_id == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.setRotate(270);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return matrix;
        }

        return matrix;
    }

    public static Bitmap loadResizedBitmap(String path, int width, int height, boolean isOutSide) {
        return loadResizedBitmap(path, width, height, isOutSide, false);
    }

    /**
     * 适配竖图
     *
     * @param path
     * @param width  目标大小
     * @param height 目标大小
     * @return
     */
    public static Bitmap loadResizedBitmap(String path, int width, int height, boolean isOutSide, boolean autoSize) {
        Bitmap bitmap;
        // When path is null or the file is missing, the method returns a blank square ARGB_8888
        // bitmap whose side is the larger of width and height, not null, so at least one of them
        // must be positive here.
        if (path != null && new File(path).exists()) {
            bitmap = null;
            BitmapFactory.Options options = initOptions();
            BitmapFactory.decodeFile(path, options);

            if (options.outHeight > 0 && options.outWidth > 0) {
                // With autoSize, only the source's longer side is bound to its target. A portrait
                // source clears width to -1 and a landscape or square one clears height, and
                // getScaledBitmap later derives the cleared side from the aspect ratio.
                if (autoSize) {
                    if (options.outHeight > options.outWidth) {
                        width = -1;
                    } else {
                        height = -1;
                    }
                }
                getOptions(options, width, height, isOutSide);
                Bitmap decoded;

                // If the full decode throws anything, it is retried once with the sample size
                // raised by one (a decode that fails at 4 is tried at 5); a second failure
                // propagates to the caller.
                try {
                    decoded = BitmapFactory.decodeFile(path, options);
                } catch (Throwable e) {
                    options.inSampleSize++;
                    decoded = BitmapFactory.decodeFile(path, options);
                }
                if (decoded == null) {
                    bitmap = null;
                } else {
                    Bitmap oldBitmap = decoded;
                    decoded = getScaledBitmap(oldBitmap, width, height, options, isOutSide);
                    // The scaled bitmap is copied once more through the EXIF matrix so that photos
                    // come out upright; after a 90 or 270 degree rotation, the returned width and
                    // height are swapped relative to the targets.
                    decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), getMatrixByExif(path), true);
                    // The raw decode is recycled only when a distinct bitmap has replaced it, so
                    // the caller owns just the returned bitmap.
                    if (decoded != oldBitmap) {
                        oldBitmap.recycle();
                    }
                    bitmap = decoded;
                }
            }
        } else {
            int size = width > height ? width : height;
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    /**
     * Follows the same two-pass flow as the file version, but with no EXIF rotation and no blank
     * fallback. It returns null when the resource yields no bounds, and only an OutOfMemoryError
     * triggers the single retry with a larger sample size.
     */
    public static Bitmap loadResizedBitmap(Context ctx, int resId, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = initOptions();
        BitmapFactory.decodeResource(ctx.getResources(), resId, options);

        if (options.outHeight > 0 && options.outWidth > 0) {
            options = getOptions(options, width, height);
            try {
                bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId, options);
            } catch (OutOfMemoryError e) {
                options.inSampleSize++;
                bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId, options);
            }
            if (bitmap == null) {
                bitmap = null;
            } else {
                Bitmap oldBitmap = bitmap;
                bitmap = getScaledBitmap(oldBitmap, width, height, options);
                if (bitmap != oldBitmap) {
                    oldBitmap.recycle();
                }
            }
        }
        return bitmap;
    }


    /**
     * Rescales an existing bitmap without decoding: its real size is copied into fresh options so
     * that getScaledBitmap can compute the aspect ratio. The input bitmap is neither recycled nor
     * changed.
     */
    public static Bitmap loadResizedBitmap(Bitmap bitmap, int width, int height) {
        Bitmap returnBtp;
        if (bitmap == null) {
            returnBtp = null;
        } else {
            BitmapFactory.Options options = initOptions();
            options.outHeight = bitmap.getHeight();
            options.outWidth = bitmap.getWidth();
            options = getOptions(options, width, height);
            returnBtp = getScaledBitmap(bitmap, width, height, options);
        }
        return returnBtp;
    }

    /**
     * 获取缩放后的图片的bitmap
     *
     * @param is
     * @param width
     * @param height
     * @return
     */
    public static Bitmap loadResizedBitmap(InputStream is, int width, int height) {
        Bitmap bitmap = null;
        Bitmap decoded = null;
        BitmapFactory.Options options = initOptions();
        is = new BufferedInputStream(is);
        // The stream is wrapped and marked with no read limit so that reset can undo the bounds
        // pass and the same bytes can be decoded again; the buffered copy of the image stays in
        // memory as long as the stream does.
        is.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(is, null, options);

        if (options.outHeight > 0 && options.outWidth > 0) {
            options = getOptions(options, width, height);
            try {
                // An IOException from reset ends the call with null.
                is.reset();
                decoded = BitmapFactory.decodeStream(is, null, options);
            } catch (OutOfMemoryError e) {
                options.inSampleSize++;
                decoded = BitmapFactory.decodeStream(is, null, options);
            } catch (IOException e) {
                return bitmap;
            }
            if (decoded == null) {
                return bitmap;
            }
            Bitmap oldBitmap = decoded;
            decoded = getScaledBitmap(oldBitmap, width, height, options);
            if (decoded != oldBitmap) {
                oldBitmap.recycle();
            }
            return decoded;
        }
        return bitmap;
    }

    /**
     * Decodes the bytes at their own size, because a 0 target in the three-argument form stands
     * for the measured side.
     */
    public static Bitmap getBitmap(byte[] data) {
        return getBitmap(data, 0, 0);
    }

    public static Bitmap getBitmap(byte[] data, int width, int height) {
        Bitmap returnBtp;
        if (data == null) {
            returnBtp = null;
        } else {
            int retryCount = 0;
            Bitmap bitmap = null;
            BitmapFactory.Options options = initOptions();
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            // A zero target is replaced by the measured size, so getOptions sees a target equal to
            // the source. Its loop starts at 2, fails at once because half a side is below the
            // whole, and the final decrement leaves inSampleSize at 1.
            if (width == 0) {
                width = options.outWidth;
            }
            if (height == 0) {
                height = options.outHeight;
            }
            if (options.outHeight > 0 && options.outWidth > 0) {
                options = getOptions(options, width, height);
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                } catch (OutOfMemoryError e) {
                    options.inSampleSize++;
                    if (retryCount != 0) {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }
                }
                if (bitmap == null) {
                    bitmap = null;
                }
            }
            // The result is only subsampled, never rescaled to the target: a 1000 x 800 source
            // with a 200 x 200 target decodes at sample size 4 and comes back as 250 x 200.
            returnBtp = bitmap;
        }
        return returnBtp;
    }

    /**
     * 读取未压缩的图片
     *
     * @param resId
     * @return
     */
    public static Bitmap getBitmap(int resId) {
        Bitmap bitmap;
        // Non-positive resource ids return null without touching the resources.
        if (resId <= 0) {
            bitmap = null;
        } else {
            bitmap = null;
            BitmapFactory.Options options = initOptions();
            BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), resId, options);
            int realW = options.outWidth;
            int realH = options.outHeight;

            if (options.outHeight > 0 && options.outWidth > 0) {
                // Passing the image's own size as the target makes getOptions yield a sample size
                // of 1, so the resource is decoded at full size.
                options = getOptions(options, options.outWidth, options.outHeight);
                try {
                    bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), resId, options);
                } catch (OutOfMemoryError e) {
                    options.inSampleSize++;
                    bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), resId, options);
                }
                if (bitmap == null) {
                    bitmap = null;
                } else {
                    float density = MyApplication.getInstance().getResources().getDisplayMetrics().density;
                    // On screens with a density below 2, the bitmap is shrunk by density / 2 from
                    // its measured bounds: a 400 x 300 image at density 1.5 becomes 300 x 225. At
                    // density 2 or above it is returned as decoded.
                    if (density > 0.0F && density < 2) {
                        realH = (int) (realH * density / 2);
                        realW = (int) (realW * density / 2);
                        Bitmap oldBitmap = bitmap;
                        try {
                            bitmap = Bitmap.createScaledBitmap(oldBitmap, realW, realH, true);
                        } catch (Throwable e) {
                            bitmap = Bitmap.createScaledBitmap(oldBitmap, realW, realH, true);
                        }
                        if (bitmap != oldBitmap) {
                            oldBitmap.recycle();
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes the bytes from offset to the end of the array, so offset must lie within the array.
     */
    public static Bitmap loadResizedBitmap(byte[] data, int offset, int width, int height) {
        Bitmap bitmap;
        if (data == null) {
            bitmap = null;
        } else {
            bitmap = null;
            BitmapFactory.Options options = initOptions();
            BitmapFactory.decodeByteArray(data, offset, data.length - offset, options);
            if (options.outHeight > 0 && options.outWidth > 0) {
                options = getOptions(options, width, height);
                Bitmap decoded;
                try {
                    decoded = BitmapFactory.decodeByteArray(data, offset, data.length - offset, options);
                } catch (OutOfMemoryError e) {
                    options.inSampleSize++;
                    decoded = BitmapFactory.decodeByteArray(data, offset, data.length - offset, options);
                }

                if (decoded == null) {
                    bitmap = null;
                } else {
                    Bitmap oldBitmap = decoded;
                    bitmap = getScaledBitmap(oldBitmap, width, height, options);
                    if (bitmap != oldBitmap) {
                        oldBitmap.recycle();
                    }
                }
            }
        }
        return bitmap;
    }

    public static BitmapFactory.Options getOptions(BitmapFactory.Options options, int width, int height) {
        return getOptions(options, width, height, false);
    }

    /***
     * @param options
     * @param width   目标大小
     * @param height  目标大小
     * @param isOutSide true内存会大一些图片不会受损
     * @return
     */
    private static BitmapFactory.Options getOptions(BitmapFactory.Options options, int width, int height, boolean isOutSide) {
        // Clearing inJustDecodeBounds turns these into options for the real decode. The sample
        // size starts at 2 and grows while the sampled size still reaches the target, and the
        // final decrement steps back to the last size that did, or to 1 if none did.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 2;
        if (isOutSide) {
            // Outside mode keeps growing while either side whose target is not -1 still reaches
            // it. For a 1000 x 800 source and a 200 x 200 target it stops at 6 and ends at 5,
            // giving 200 x 160.
            while ((width != -1 && options.outWidth / options.inSampleSize >= width) || (height != -1 && options.outHeight / options.inSampleSize >= height)) {
                options.inSampleSize++;
            }
        } else {
            // Inside mode needs both sides to reach their targets, and a -1 target always passes.
            // For a 1000 x 800 source and a 200 x 200 target it stops at 5, where 160 falls short,
            // and ends at 4, giving 250 x 200.
            while (options.outWidth / options.inSampleSize >= width && options.outHeight / options.inSampleSize >= height) {
                options.inSampleSize++;
            }
        }
        options.inSampleSize--;
        return options;
    }

    private static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height, BitmapFactory.Options options) {
        return getScaledBitmap(bitmap, width, height, options, false);
    }

    private static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height, BitmapFactory.Options options, boolean isOutSide) {
        Bitmap returnBtp;
        if (bitmap == null) {
            returnBtp = null;
        } else {
            // A -1 side is derived from the other through the aspect ratio held in options; the
            // product is taken before the division, so the result is truncated.
            if (width == -1) {
                width = options.outWidth * height / options.outHeight;
            }
            if (height == -1) {
                height = options.outHeight * width / options.outWidth;
            }
            // The final size keeps the aspect ratio by fixing one target side and deriving the
            // other. For a portrait 600 x 900 source and a 200 x 200 target, inside mode keeps the
            // width and gives 200 x 300, while outside mode keeps the height and gives 133 x 200;
            // landscape sources swap which side is kept.
            if (width != -1 && height != -1) {
                if (options.outHeight > options.outWidth) {
                    if (isOutSide) {
                        width = options.outWidth * height / options.outHeight;
                    } else {
                        height = options.outHeight * width / options.outWidth;
                    }
                } else {
                    if (isOutSide) {
                        height = options.outHeight * width / options.outWidth;
                    } else {
                        width = options.outWidth * height / options.outHeight;
                    }
                }
            }

            // A failing scale is retried once with the same arguments, and a second failure
            // propagates; the input bitmap is not recycled here, since callers do that.
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            } catch (Throwable e) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            returnBtp = bitmap;
        }
        return returnBtp;
    }

    /**
     * Crops the centre square whose side is the shorter dimension, so 400 x 300 becomes 300 x 300
     * taken from x = 50. A non-square input is recycled after cropping and the caller must stop
     * using it; square and null inputs are returned unchanged.
     */
    public static Bitmap getCenterBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w != h) {
                Bitmap oldBitmap = bitmap;
                if (w > h) {
                    bitmap = Bitmap.createBitmap(oldBitmap, (w - h) / 2, 0, h, h);
                } else if (w < h) {
                    bitmap = Bitmap.createBitmap(oldBitmap, 0, (h - w) / 2, w, w);
                }
                oldBitmap.recycle();

            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 将图片转为PNG格式的字节数组
     *
     * @param bm
     * @return
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        // PNG is lossless, so the quality of 100 does not affect the output; a null bitmap or any
        // exception leaves the result null.
        byte[] result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            result = baos.toByteArray();
            baos.flush();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /***
     * 压缩图片到微信大小
     * @param bm
     * @return
     */
    public static byte[] WXBitmap2Bytes(Bitmap bm) {

        // Produces JPEG bytes that fit within IMAGE_SIZE (32768 bytes) where possible, first by
        // lowering quality and then by shrinking the bitmap further.
        byte[] result = null;
        //普通的压缩方式
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, output);
            int IMAGE_SIZE = 32768;
            final int PER_QUALITY_DOWN_SIZE = 10;
            int quality = 100;
            // A first encoding above 150 KB switches to a copy scaled into roughly 200 x 200. The
            // buffer still holds the old bytes at that point, so the loop below always re-encodes
            // the copy at least once.
            if (output.toByteArray().length > 150 * 1024) {
                bm = loadResizedBitmap(bm, 200, 200);
            }
            // Quality is applied before it is lowered, so the loop tries 100, 90 and so on down to
            // 10 (ten encodings at most) and stops as soon as one fits.
            while (output.toByteArray().length > IMAGE_SIZE && quality >= PER_QUALITY_DOWN_SIZE) {
                output.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, quality, output);
                quality -= PER_QUALITY_DOWN_SIZE;
            }
            result = output.toByteArray();
            // If even quality 10 is too large, the bitmap is scaled into roughly 100 x 100 and the
            // quality search restarts at 100, again going down to 10. The last attempt is returned
            // even when it is still above the limit.
            if (result.length > IMAGE_SIZE) {
                Bitmap bitmap = loadResizedBitmap(bm, 100, 100);
                // 清空已有数据
                output.reset();
                // 再次压缩
                quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                while (output.toByteArray().length > IMAGE_SIZE && quality > 0) {
                    output.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                    quality -= 10;

                }
            }
            result = output.toByteArray();
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /***
     * 获取视频的长宽大小
     * @param mUri
     * @return x为宽,y为长
     */
    public static Point getVideoWH(String mUri) {
        // Returns (0, 0) for an empty source, on platforms below Ice Cream Sandwich, and whenever
        // the source can't be read or its width or height metadata is missing or not numeric.
        Point point = new Point();
        if (TextUtils.isEmpty(mUri) || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return point;
        }
        int w = 0, h = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            Map<String, String> headers = new HashMap<>();
            // The header map is passed along with the source so that network sources are requested
            // with this User-Agent.
            headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
            mmr.setDataSource(mUri, headers);
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);  // 宽
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT); // 高
            // 转成int类型
            w = Integer.parseInt(width);
            h = Integer.parseInt(height);
            point.set(w, h);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // The retriever is released on every path; the IOException catch covers platforms
                // where release declares that exception.
                mmr.release();
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
        return point;
    }

}
