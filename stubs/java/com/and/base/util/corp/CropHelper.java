/* Stand-in for the private base library's photo pick / capture / crop helper.
 * The app chooses its own request codes (125/126, 129/130), so handleResult does not look at them:
 * a cancelled result is a cancel; an OK result delivers the picture written to params.uri (the
 * camera output, or the gallery's crop output) when that file exists, else the Uri the gallery
 * returned in data; anything else is a failure. Callers clear params.uri before each start, so an
 * existing file there is always fresh. */
package com.and.base.util.corp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CropHelper {

    /** Longest side, in pixels, of a decoded picture. */
    private static final int MAX_SIDE = 1280;

    /**
     * Deletes the file behind a file Uri, so that the next result is written fresh.
     */
    public static boolean clearCachedCropFile(Uri uri) {
        if (uri == null || uri.getPath() == null || !"file".equals(uri.getScheme())) {
            return false;
        }
        File file = new File(uri.getPath());
        return file.exists() && file.delete();
    }

    /**
     * Picks an image from the gallery, asking it for a square crop written to params.uri.
     */
    public static Intent buildFromGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CropParams.DEFAULT_OUTPUT);
        intent.putExtra("outputY", CropParams.DEFAULT_OUTPUT);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        return intent;
    }

    /**
     * Takes a picture with the camera, written to uri.
     */
    public static Intent buildCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onCropFailed("Unexpected result code " + resultCode);
            return;
        }
        CropParams params = handler.getCropParams();
        Uri output = params == null ? null : params.uri;
        if (output != null && "file".equals(output.getScheme()) && output.getPath() != null) {
            File file = new File(output.getPath());
            if (file.isFile() && file.length() > 0) {
                handler.onPhotoCropped(output);
                return;
            }
        }
        if (data != null && data.getData() != null) {
            handler.onPhotoCropped(data.getData());
            return;
        }
        handler.onCropFailed("No picture was returned");
    }

    /**
     * Decodes the picture behind a file or content Uri, sampled down by powers of two so that its
     * longest side is at most 1280 px. Null when it cannot be decoded.
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int sample = 1;
        int longest = Math.max(options.outWidth, options.outHeight);
        while (longest / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
