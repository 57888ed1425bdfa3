/*
 * Picks, captures and crops pictures on behalf of one Activity. openCameraCrop, openGalleryCrop,
 * openImagePicker and cropImage start activities with request codes, and the Activity must pass
 * its results to onActivityResult or onActivityResultRetUri. Those handlers turn camera and
 * gallery results into a cropImage launch, and read the final path from the crop result.
 * cropImageImmediately resizes a file with no UI and returns a saved path; gif and mp4 picks,
 * multi-select and the two audio codes use it. The camera file path is kept in the instance
 * between the launch and the result, so the same instance must handle both.
 */
package com.garmenia.reader.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.and.base.util.DensityUtil;
import com.and.base.util.FileCacheUtil;
import com.and.base.util.FileSizeUtil;
import com.and.base.util.ImageTools;
import com.and.base.util.Logger;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.utils.PermissionUtils;
import com.garmenia.reader.utils.BitmapUtils;
import com.garmenia.reader.utils.ImageUtils;
import com.garmenia.reader.utils.IntentUtils;
import com.garmenia.reader.utils.TextUtil;
import com.garmenia.reader.utils.Uri2Path;
import com.bumptech.glide.Glide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChooseAndCropPictrue {

    private static final String TAG = ChooseAndCropPictrue.class.getSimpleName();

    /*
     * 剪裁参数 x:y=aspectX:aspectY outputX:outputY为输出图片的长宽
     */
    private static final int ASPECT_X = 1;
    private static final int ASPECT_Y = 1;
    private static final int OUTPUT_X = 720;
    private static final int OUTPUT_Y = 720;

    /**
     * A fixed name in the picture cache directory; openCameraCrop builds its own timestamped path
     * instead of this one.
     */
    public static final String PHOTO_TEMP_SAVE_PATH = FileCacheUtil.getInstance().getPicCacheDir() + "tempPhoto";

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so they must
     * stay distinct. Results for 11 and 12 start a crop, and results for 13 deliver its path.
     */
    private static final int ACTION_CAMERA_CROPER = 11;
    private static final int ACTION_GALLERY_CROPER = 12;
    private static final int ACTION_CROPER = 13;
    public static final int ACTION_IMAGE_PICKER = 14;
    public static final int ACTION_AUDIO_PICKER = 15;
    public static final int ACTION_COMPRESS_AUDIO = 16;
    public static final int ACTION_RECORD_AUDIO = 17;

    /**
     * Extra key under which openImagePicker sends mPictureType to PhotoWallActivity.
     */
    public static final String PICTURE_TYPE = "pictureType";

    /**
     * Set by openCameraCrop and read when the ACTION_CAMERA_CROPER result arrives; it stays empty
     * until the camera is opened and is not saved if the instance is recreated.
     */
    private String camraPhotoTempSavePath = "";

    private Uri camraPhotoTempSavePathUri;

    private Activity mActivity;

    /**
     * The constructor overwrites this default; PhotoWallActivity receives the value itself, and
     * CropImageActivity receives its ordinal.
     */
    private PictureType mPictureType = PictureType.PostImage;

    /**
     * isFill is sent to CropImageActivity as "is_fill", and isCanCancel is sent to
     * PhotoWallActivity.
     */
    private boolean isFill = true;
    private boolean isCanCancel = true;


    public void setisCanCancel(boolean isCanCancel) {
        this.isCanCancel = isCanCancel;
    }

    /**
     * Sent to CropImageActivity under "ClipWHRatio"; it stays 1 unless setClipWHRatio is called
     * before cropImage.
     */
    private int ClipWHRatio = 1;

    /**
     * The activity both launches every request and must forward the results back to this object.
     */
    public ChooseAndCropPictrue(Activity activity,
                                PictureType pictureType) {
        mActivity = activity;
        mPictureType = pictureType;
    }

    // 打开相机并调整剪裁
    public void openCameraCrop() {
        Logger.d(TAG, "--- openCameraCrop ---");
        // The full path goes into a field so the later camera result can find the file for
        // cropImage.
        camraPhotoTempSavePath = FileCacheUtil.getInstance().getPicCacheDir()
                + "tempPhoto" + FileCacheUtil.getFileNameByTime() + ".jpg";
        Logger.d(TAG, "ChooseAndCropPictrue --- camraPhotoTempSavePath = " + camraPhotoTempSavePath);
        // The file URI goes to the camera as EXTRA_OUTPUT, so the camera app writes the full
        // picture to that file and does not return a thumbnail in the result Intent.
        camraPhotoTempSavePathUri = Uri.parse("file://" + camraPhotoTempSavePath);
        File tempFile = new File(camraPhotoTempSavePath);
        // The parent directory is created first so the camera app has somewhere to write the file.
        File parent = tempFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (camraPhotoTempSavePathUri == null) {
            Logger.e(TAG, "image uri can't be null!");
        }
        //添加权限检查
        if (PermissionUtils.checkCameraPermission(mActivity) && canOpenCamera()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, camraPhotoTempSavePathUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            mActivity.startActivityForResult(intent,
                    ChooseAndCropPictrue.ACTION_CAMERA_CROPER);
        } else {
            ToastUtil.toasts(mActivity, R.string.carema_unavailable_msg);
        }
    }


    /**
     * 为true时会根据比例进行中间裁剪；
     * 为fasle时会根据最短边作为比例
     *
     * @param isFill
     */
    public void setIsFill(boolean isFill) {
        this.isFill = isFill;
    }

    /**
     * 判断是否有可用的相机
     *
     * @return
     */
    private boolean canOpenCamera() {
        // Returns true only when the device reports FEATURE_CAMERA and the app context holds the
        // CAMERA permission.
        boolean isCameraAvaiable = MyApplication.getInstance()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // 检查相机权限
        int status = MyApplication.getInstance().checkCallingOrSelfPermission(
                Manifest.permission.CAMERA);
        if (isCameraAvaiable && status == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    // 打开手机相册并调整剪裁
    public void openGalleryCrop() {
        Logger.d(TAG, "--- openGalleryCrop ---");
        // If the storage is not readable, the method shows a toast and returns without launching
        // anything.
        if (!FileCacheUtil.isSDCardExistAndCanRead()) {
            ToastUtil.toasts(mActivity, R.string.disenable_no_sdcard);
            return;
        }
        Intent intent = new Intent();
        /** 调用系统的相册 */
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        if (!IntentUtils.isIntentAvailable(mActivity, intent)) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        mActivity.startActivityForResult(intent,
                ChooseAndCropPictrue.ACTION_GALLERY_CROPER);
    }

    /**
     * <p>
     * 立即剪辑
     * </p>
     *
     * @param sourcePath
     * @return
     */
    public String cropImageImmediately(String sourcePath) {
        // Reads the source size, shrinks the shorter side to a screen-based limit, builds a
        // preview bitmap, picks a JPEG quality and caps the longest side at
        // CropImageActivity.UPLOAD_PICTURE_MAX_SIZE. It then saves through
        // ImageUtils.saveTempImage and returns that path. It returns null for a missing file, an
        // unreadable video, or any Exception or OutOfMemoryError.
        Bitmap mOriBitmap = null, mPreviewBitmap = null;
        InputStream is = null;
        try {
            File file = new File(sourcePath);
            Uri mInputUri = Uri.fromFile(file);
            ContentResolver cr = MyApplication.getInstance()
                    .getContentResolver();
            try {
                is = cr.openInputStream(mInputUri);
            } catch (FileNotFoundException e) {
                ToastUtil.toasts(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.not_found_file));
                return null;
            }

            float mOriBitmapWidth, mOriBitmapHeight;
            float mOriBitmapRationWH;//width/height
            if (sourcePath.endsWith(".gif")) {
                // get() blocks the calling thread until Glide has decoded a bitmap sized for a
                // 200x200 target, so the width and height read below are those of the decoded
                // bitmap.
                mOriBitmap = Glide.with(MyApplication.getInstance())
                        .load(sourcePath).asBitmap()//必须
                        .into(200, 200).get();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                mOriBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Decoding only the bounds gives the same width and height at any JPEG quality, so
                // re-encoding at 50 changes only the size of the buffer that is read.
                if ((baos.toByteArray().length / 1024) > 1024) {// 判断如果图片大于1M,进行压缩
                    baos.reset();// 重置baos即清空baos
                    mOriBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
                }
                ByteArrayInputStream isBm = new ByteArrayInputStream(
                        baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                // 只读取图片尺寸
                newOpts.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call fills outWidth and outHeight without
                // allocating pixels.
                BitmapFactory.decodeStream(isBm, null, newOpts);
                mOriBitmapWidth = newOpts.outWidth;
                mOriBitmapHeight = newOpts.outHeight;
                mOriBitmapRationWH = mOriBitmapWidth / mOriBitmapHeight;

                Logger.d(TAG, "mOriBitmapWidth=" + mOriBitmapWidth + ", mOriBitmapHeight=" + mOriBitmapHeight);
                if (isBm != null) {
                    try {
                        isBm.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (sourcePath.endsWith(".mp4")) {
                // A single frame of the video stands in for the source; a null frame is treated as
                // a damaged file.
                mOriBitmap = ImageTools.getVideoThumbnail(sourcePath);
                if (mOriBitmap == null) {
                    ToastUtil.toasts(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.file_has_bad));
                    return null;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                mOriBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                if ((baos.toByteArray().length / 1024) > 1024) {// 判断如果图片大于1M,进行压缩
                    baos.reset();// 重置baos即清空baos
                    mOriBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
                }
                ByteArrayInputStream isBm = new ByteArrayInputStream(
                        baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                // 只读取图片尺寸
                newOpts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(isBm, null, newOpts);
                mOriBitmapWidth = newOpts.outWidth;
                mOriBitmapHeight = newOpts.outHeight;
                if (isBm != null) {
                    try {
                        isBm.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mOriBitmapRationWH = mOriBitmapWidth / mOriBitmapHeight;
                Logger.d(TAG, "mOriBitmapWidth=" + mOriBitmapWidth + ", mOriBitmapHeight=" + mOriBitmapHeight);
            } else {
                // For plain images, only the bounds are read from the stream opened above, and the
                // full decode happens later from the path.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opts);
                mOriBitmapWidth = opts.outWidth;
                mOriBitmapHeight = opts.outHeight;
                mOriBitmapRationWH = mOriBitmapWidth / mOriBitmapHeight;
                Logger.d(TAG, "mOriBitmapWidth=" + mOriBitmapWidth + ", mOriBitmapHeight=" + mOriBitmapHeight);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

            float previewWidth = mOriBitmapWidth;
            float previewHeight = mOriBitmapHeight;

            // The limit is 720 when the window is wider than 1000 px and 540 otherwise;
            // screenMinSize is the smaller of that limit and the window height.
            int maxPreviewSide = 720;
            if (DensityUtil.getInstance(MyApplication.getInstance()).getWindowWidth() > 1000) {
                maxPreviewSide = 720;
            } else {
                maxPreviewSide = 540;
            }
            float screenMinSize = Math.min(maxPreviewSide, DensityUtil.getInstance(MyApplication.getInstance()).getWindowHeight());
            // Resizes only when the shorter side exceeds screenMinSize; that side is set to
            // screenMinSize and the other side keeps the ratio, truncated to an int. For example,
            // a 3000x2000 source on a 1080x1920 window gives 720 high by (int)(720*1.5)=1080 wide.
            if (Math.min(mOriBitmapWidth, mOriBitmapHeight) > screenMinSize) {
                if (mOriBitmapWidth > mOriBitmapHeight) {
                    previewHeight = screenMinSize;
                    previewWidth = (int) (previewHeight * mOriBitmapRationWH);
                } else {
                    previewWidth = screenMinSize;
                    previewHeight = (int) (previewWidth / mOriBitmapRationWH);
                }
            }
            Logger.d(TAG, "previewWidth=" + previewWidth + ", previewHeight=" + previewHeight
                    + ", [screenMinSize=" + screenMinSize + "]");

            // 获取截图
            if (sourcePath.endsWith(".gif") || sourcePath.endsWith(".mp4")) {
                Matrix matrix = null;
                if (matrix == null) {
                    matrix = new Matrix();
                }
                float sx = previewWidth / mOriBitmapWidth;
                float sy = previewHeight / mOriBitmapHeight;
                matrix.setScale(sx, sy);
                mPreviewBitmap = Bitmap.createBitmap(mOriBitmap, 0, 0, (int) previewWidth, (int) previewHeight, matrix,
                        true);
            } else {
                // Plain images are decoded again from the path at the preview size.
                mPreviewBitmap = BitmapUtils.getBitmap(sourcePath, (int) previewWidth, (int) previewHeight);
            }

            // 保存图片
            Logger.d(TAG, "save pic begin...");
            // Gif and mp4 keep 75. A plain image is encoded once at 100 to measure it: above 100
            // KB it keeps 75, otherwise it uses 100, so an 80 KB preview is saved at quality 100.
            int quality = 75;//结果图片质量
            if (!sourcePath.endsWith(".gif") && !sourcePath.endsWith(".mp4") && mPreviewBitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                mPreviewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                if (byteArrayOutputStream.toByteArray().length > 100 * 1024) {//大于100K图片
                    quality = 75;
                } else {//小于100K图片
                    quality = 100;
                }
            }
            // A null preview bitmap throws here, ends in the Exception catch, and the method
            // returns null.
            float cropWidth = mPreviewBitmap.getWidth();
            float cropHeight = mPreviewBitmap.getHeight();
            float cropRatioWH = cropWidth / cropHeight;
            Logger.d(TAG, "save pic, preview crop result width=" + cropWidth + ", height=" + cropHeight + ", quality=" + quality);
            //缩放和缩量到符合上传要求
            //1.缩放,使图片在最大边上不超过限制大小
            int UPLOAD_PICTURE_MAX_SIZE = CropImageActivity.UPLOAD_PICTURE_MAX_SIZE;
            // Caps the longest side at UPLOAD_PICTURE_MAX_SIZE and keeps the ratio. If the
            // resulting area still exceeds PICTURE_MIN_SCALE_SIZE, quality shrinks by that ratio:
            // an area twice the limit turns 75 into 37.
            if (Math.max(mPreviewBitmap.getWidth(), mPreviewBitmap.getHeight()) > UPLOAD_PICTURE_MAX_SIZE) {
                if (mPreviewBitmap.getWidth() > mPreviewBitmap.getHeight()) {
                    cropWidth = UPLOAD_PICTURE_MAX_SIZE;
                    cropHeight = cropWidth / cropRatioWH;
                } else {
                    cropHeight = UPLOAD_PICTURE_MAX_SIZE;
                    cropWidth = cropHeight * cropRatioWH;
                }
                //2.缩量
                if (cropWidth * cropHeight > CropImageActivity.PICTURE_MIN_SCALE_SIZE) {
                    quality = (int) (quality * (CropImageActivity.PICTURE_MIN_SCALE_SIZE / (cropWidth * cropHeight)));
                }
                Logger.d(TAG, "save pic, is posts image, real crop width=" + cropWidth + ", height=" + cropHeight + ", quality=" + quality);
                mPreviewBitmap = CropImageActivity.transform(new Matrix(), mPreviewBitmap,
                        (int) cropWidth, (int) cropHeight, true);
            }
            // The return value is computed before the finally block recycles the preview, so
            // saving works on a live bitmap and the caller only ever gets the path.
            return ImageUtils.saveTempImage(mPreviewBitmap, sourcePath, quality);
        } catch (OutOfMemoryError e) {
            Logger.e(TAG, "cropImageImmediately occur OutOfMemoryError:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.e(TAG, "cropImageImmediately occur Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (mPreviewBitmap != null) {
                mPreviewBitmap.recycle();
            }
        }
        return null;
    }

    /**
     * 打开图片选择器
     */
    public void openImagePicker() {
        Logger.d(TAG, "--- openImagePicker ---");
        // Defaults to a single selection with nothing preselected.
        openImagePicker(1);
    }

    /**
     * 打开图片选择器
     */
    public void openImagePicker(int selectedMaxCount) {
        Logger.d(TAG, "--- openImagePicker ---");
        openImagePicker(null, selectedMaxCount);
    }

    /**
     * 打开图片选择器
     */
    public void openImagePicker(ArrayList<String> hasSelectedPicturePathList, int selectedMaxCount) {
        Logger.d(TAG, "--- openImagePicker, hasSelectedPicturePathList.size=" + (hasSelectedPicturePathList != null ? hasSelectedPicturePathList.size() : 0)
                + ", selectedMaxCount=" + selectedMaxCount);
        // The preselected list goes into the intent only when it is non-null; the maximum count
        // and the cancel flag are always sent.
        Intent intent = new Intent(mActivity, PhotoWallActivity.class);
        intent.putExtra(PICTURE_TYPE, mPictureType);
        if (hasSelectedPicturePathList != null) {
            intent.putStringArrayListExtra("hasSelectedPicturePathList", hasSelectedPicturePathList);
        }
        intent.putExtra("selectecMaxCount", selectedMaxCount);
        intent.putExtra("isCanCancel", isCanCancel);
        mActivity.startActivityForResult(intent, ACTION_IMAGE_PICKER);
    }

    public void setClipWHRatio(int ClipWHRatio) {
        this.ClipWHRatio = ClipWHRatio;
    }

    // 调整剪裁
    public void cropImage(String path) {
        // CropImageActivity comes back under ACTION_CROPER with a "path" extra, which both result
        // handlers read. The picture type travels as an ordinal, so reordering PictureType changes
        // what the receiver sees.
        Intent intent = new Intent(mActivity, CropImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        bundle.putInt("ClipWHRatio", ClipWHRatio);
        bundle.putInt("picture_type", mPictureType.ordinal());
        bundle.putBoolean("is_fill", isFill);
        intent.putExtras(bundle);
        mActivity.startActivityForResult(intent,
                ChooseAndCropPictrue.ACTION_CROPER);
    }

    /**
     * Decodes the whole stream at full size with no sampling; returns null if the URI cannot be
     * opened or the decode fails.
     */
    public Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(mActivity.getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Catching Throwable also covers OutOfMemoryError; in that case the method returns null after
     * asking for a garbage collection.
     */
    public Bitmap decodePathAsBitmap(String pathName) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(pathName);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
            bitmap = null;
            System.gc();
        }
        return bitmap;
    }

    /**
     * 选取/调整头像返回的处理，直接返回Uri
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return Uri
     */
    public Uri onActivityResultRetUri(int requestCode, int resultCode, Intent data) {
        Uri resultUri = null;

        Logger.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        if (resultCode != Activity.RESULT_OK) {
            return resultUri;
        }
        switch (requestCode) {
            case ChooseAndCropPictrue.ACTION_CAMERA_CROPER:
                cropImage(camraPhotoTempSavePath);
                break;
            case ACTION_GALLERY_CROPER:
                Uri selectedImage = data.getData();
                String photoPath = Uri2Path.getPath(mActivity, selectedImage);
                cropImage(photoPath);
                break;
            case ACTION_CROPER:
                if (data == null || data.getExtras() == null) {
                    break;
                }
                photoPath = data.getExtras().getString("path");
                resultUri = Uri.parse("file://" + photoPath);
                break;
        }
        return resultUri;
    }

    /**
     * 选取/调整头像返回的处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return 图像绝对路径
     */
    public String onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null for results that are not RESULT_OK and for steps that only start another
        // activity. For crop results it returns the "path" extra, for immediate crops the saved
        // path, and for a multi-select the saved paths joined by semicolons.
        String imagePathResult = null;
        String photoPath;

        Logger.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        if (resultCode != Activity.RESULT_OK) {
            return imagePathResult;
        }
        switch (requestCode) {
            case ChooseAndCropPictrue.ACTION_CAMERA_CROPER:
                cropImage(camraPhotoTempSavePath);
                break;
            case ACTION_GALLERY_CROPER:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    photoPath = Uri2Path.getPath(mActivity, selectedImage);
                    cropImage(photoPath);
                }
                break;
            case ACTION_CROPER:
                if (data == null || data.getExtras() == null) {
                    break;
                }
                imagePathResult = data.getExtras().getString("path");
                break;
            case ACTION_COMPRESS_AUDIO:
                // Both audio codes take the "outputPath" extra and run it through
                // cropImageImmediately, whose extension check chooses between the gif, mp4 and
                // plain branches.
                photoPath = data.getStringExtra("outputPath");
                imagePathResult = cropImageImmediately(photoPath);
                break;
            case ACTION_RECORD_AUDIO:
                photoPath = data.getStringExtra("outputPath");
                imagePathResult = cropImageImmediately(photoPath);
                break;
            case ACTION_IMAGE_PICKER:
                if (data != null && data.getExtras() != null) {
                    // The picker asked for the camera; it opens only when the result is not
                    // flagged as video, and the photo comes back later under ACTION_CAMERA_CROPER.
                    if (data.getExtras().getBoolean("isOpenCamera")) {
                        if (!data.hasExtra("isVideo") || !data.getExtras().getBoolean("isVideo", false)) {
                            openCameraCrop();
                        }
                    } else {
                        photoPath = data.getExtras().getString("filePath");
                        if (!TextUtils.isEmpty(photoPath)) {//图片选择器页面选中单个文件
                            if (photoPath.endsWith(".gif") || photoPath.endsWith(".mp4")) {
                                if (photoPath.endsWith(".mp4")) {
                                    // The threshold is 1024^2 * 500 = 524,288,000, compared
                                    // against FileSizeUtil.getFileSize; files under it return null
                                    // with no processing.
                                    if (FileSizeUtil.getFileSize(photoPath) < Math.pow(1024.0, 2.0) * 500.0) {//小于500M的视频不返回结果
                                        return imagePathResult;
                                    }
                                }
                                // Gifs, and mp4 files that reach this point, are resized at once;
                                // any other single image opens the interactive crop, whose path
                                // arrives later under ACTION_CROPER.
                                imagePathResult = cropImageImmediately(photoPath);
                            } else {
                                cropImage(photoPath);
                            }
                        } else {//选中多张图片返回
                            ArrayList<String> photoPathList = data.getExtras().getStringArrayList("filePathList");
                            if (photoPathList != null) {
                                ArrayList<String> newPhotoPathList = new ArrayList<String>();
                                // Each path is resized at once, and null or empty results are
                                // dropped, so picks a, b and c with b failing join to "a;c".
                                for (String strPhotoPath : photoPathList) {
                                    String newPhotoPath = cropImageImmediately(strPhotoPath);
                                    if (!TextUtils.isEmpty(newPhotoPath)) {
                                        newPhotoPathList.add(newPhotoPath);
                                    }
                                }
                                imagePathResult = TextUtil.join(";", newPhotoPathList);
                            } else {
                                Logger.e(TAG, "onActivityResult: ACTION_IMAGE_PICKER photoPath is null!");
                            }
                        }
                    }
                }
                break;
        }
        return imagePathResult;
    }

    /**
     * Both activities receive this enum, and CropImageActivity receives only its ordinal, so the
     * order of the constants matters.
     */
    public enum PictureType {
        PostImage, PostVideo, UserHeadPic, ImChartPic, OnlyImage
    }

}
