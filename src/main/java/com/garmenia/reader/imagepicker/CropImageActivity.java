/*
 * Shows a picked image file in a crop view and, on confirm, returns a cropped, resized and
 * compressed copy to the caller. onCreate reads the picture type, fill flag, clip ratio and file
 * path from the extras. It then decodes only the image bounds to size a preview bitmap, and hands
 * that preview to DragImageView with a crop shape. The rotate, fill and select handlers all work
 * on the shared mPreviewBitmap field. The static imageProcessing flag makes each handler return
 * early while another is running. Select saves the result and puts its path under "path" in the
 * result intent before finishing.
 */
package com.garmenia.reader.imagepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.and.base.util.Logger;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.imagepicker.ChooseAndCropPictrue.PictureType;
import com.garmenia.reader.imagepicker.FloatDrawable.FloatDrawableShape;
import com.garmenia.reader.utils.BitmapUtils;
import com.garmenia.reader.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends BaseCommonAcitivty {
	private static final String TAG = CropImageActivity.class.getSimpleName();
	private static final int ROTATE_DEGREE = 90;
	private static final int PORTRAIT_WIDTH = 720;
	private static final int PORTRAIT_HEIGHT = 720;
	
	/**
	 * Longest-side cap that post images are scaled down to on select.
	 */
	public static int UPLOAD_PICTURE_MAX_SIZE = 1440;
	/**
	 * Pixel-area threshold: when a scaled post image has a larger area, the JPEG quality is
	 * lowered in proportion.
	 */
	public static int PICTURE_MIN_SCALE_SIZE = 1166400;
	private Context mContext;
	private DragImageView cropImageView;
	private TextView btnCancel,btnSelect;
	private ImageView btnRotate,btnFill;
	private String mImagePath = null;
	private Bitmap mPreviewBitmap;
	private PictureType mCurrentPictureType = PictureType.PostImage;
	private FloatDrawableShape mCurrentCropShape = FloatDrawableShape.SQUARE;
	private PopupWindow popupWindowForFill;
	/**
	 * Static, so the flag is shared by every instance of this activity; each click handler sets it
	 * and clears it in finally.
	 */
	private static boolean imageProcessing = false;
	private boolean mCurrentFillStatus = false;
	
	/**
	 * Passed to the crop view as the clip ratio; a value of 3 also hides the fill button.
	 */
	private int ClipWHRatio = 1;

	/**
	 * Filled from a bounds-only decode; the width/height ratio is used to derive the preview size.
	 */
	private float mOriBitmapWidth,mOriBitmapHeight,mOriBitmapRationWH;

	@Override
	protected void initView() {
	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void click(View v) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShowToolBar(false);
		setSwipeBackEnable(true);
		mContext = this;
		setContentView(R.layout.cropimage_v2);
		cropImageView =  (DragImageView)findViewById(R.id.crop_image);
		btnCancel =  (TextView)findViewById(R.id.btn_cancel);
		btnRotate =  (ImageView)findViewById(R.id.btn_rotate);
		btnFill = (ImageView)findViewById(R.id.btn_fill);
		btnSelect = (TextView)findViewById(R.id.btn_select);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		Logger.d(TAG, "extras = " + extras);
		
		boolean showBtnRotate = true;
		boolean showBtnFill = true;
		
		// Without extras no preview is built, so the null check further down toasts and finishes.
		if (extras != null) {
			int padding = (int) mContext.getResources().getDimension(
					R.dimen.crop_image_botttom_bar_padding_width);
			btnRotate.setPadding(0, 0, padding, 0);
			btnFill.setPadding(padding, 0, 0, 0);
			//图片类型（头像、聊天图片、发表帖子）
			int picType = extras.getInt("picture_type", 0);
			boolean isFillDefault = extras.getBoolean("is_fill", true);
			// The type arrives as a PictureType ordinal. Any value other than the head or chat
			// ordinals falls through to PostImage.
			if (picType == PictureType.UserHeadPic.ordinal()) {
				mCurrentPictureType = PictureType.UserHeadPic;
				mCurrentCropShape = FloatDrawableShape.CIRCLE;
				showBtnFill = false;
			} else if(picType == PictureType.ImChartPic.ordinal()){
				mCurrentPictureType = PictureType.ImChartPic;
				showBtnRotate = false;
				showBtnFill = false;
			} else {
				mCurrentPictureType = PictureType.PostImage;
				if(!isFillDefault){
					showBtnFill = false;
				}
			}
			
			ClipWHRatio = extras.getInt("ClipWHRatio", 1);
			if(ClipWHRatio == 3){//此比例下不显示填充按钮
				showBtnFill = false;
			}
			
			// When one bottom button is hidden, the padding set above is removed from the other so
			// it is not pushed off-centre.
			if(!showBtnRotate){
				btnRotate.setVisibility(View.GONE);
				btnFill.setPadding(0, 0, 0, 0);
			}
			if(!showBtnFill){
				btnFill.setVisibility(View.GONE);
				btnRotate.setPadding(0, 0, 0, 0);
			}

			mImagePath = extras.getString("filePath");
			InputStream inSream = null;
			try {
				intent.getData();
				ContentResolver cr = this.getContentResolver();
				// A missing "filePath" makes new File(null) throw NullPointerException, which the
				// generic catch logs, leaving the preview null.
				Uri uri = Uri.fromFile(new File(mImagePath));
				try {
					inSream = cr.openInputStream(uri);
				} catch (FileNotFoundException e) {
					ToastUtil.toasts(mContext, mContext.getString(R.string.not_found_file));
					finish();
					return;
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				//只取得图片大小，不占内存
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(inSream, null, options);
				mOriBitmapWidth = options.outWidth;
				mOriBitmapHeight = options.outHeight;
				mOriBitmapRationWH = mOriBitmapWidth / mOriBitmapHeight;
				
				Logger.d(TAG,"mOriBitmapWidth=" + mOriBitmapWidth + ", mOriBitmapHeight=" + mOriBitmapHeight);
				
				if (inSream != null) {
					try {
						inSream.close();
					} catch (IOException e) {
					}
				}
				
				//缩小到预览大小，防止OOM
				float previewWidth = mOriBitmapWidth;
				float previewHeight = mOriBitmapHeight;
				float screenSideSize = Math.min(DensityUtil.getInstance(mContext).getWindowWidth(), DensityUtil.getInstance(mContext).getWindowHeight());
				float minSideSize = Math.min(mOriBitmapWidth, mOriBitmapHeight);
				// Scales down only when the image's shorter side exceeds the window's shorter
				// side. Example: 4000x3000 on a 1080x1920 window gives screenSideSize 1080; the
				// width is longer, so the preview is 1440x1080. Square images take the else
				// branch.
				if(minSideSize > screenSideSize){//最短边超过屏幕时缩放
					if(mOriBitmapWidth > mOriBitmapHeight){//宽度最长
						previewHeight = screenSideSize;
						previewWidth = (int) (previewHeight * mOriBitmapRationWH);
					}else{
						previewWidth = screenSideSize;
						previewHeight = (int) (previewWidth / mOriBitmapRationWH);
					}
				}
				Logger.d(TAG,"previewWidth=" + previewWidth + 
						", previewHeight=" + previewHeight + ", [screenMinSize=" + screenSideSize + "]");
				mPreviewBitmap = BitmapUtils.getBitmap(mImagePath, (int)previewWidth , (int)previewHeight);
			} catch (OutOfMemoryError e) {
				Logger.e(TAG, "onCreate occur OutOfMemoryError:" + e.getMessage());
				e.printStackTrace();
				finish();
			} catch (Exception e) {
				Logger.e(TAG, "onCreate occur Exception:" + e.getMessage());
				e.printStackTrace();
			} finally {
				if (inSream != null) {
					try {
						inSream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		
		cropImageView.setClipWHRatio(ClipWHRatio);//初始化裁切类型
		Logger.d(TAG, "mBitmap=" + mPreviewBitmap);
		// Returning here leaves the buttons without listeners, but the activity is already
		// finishing.
		if (mPreviewBitmap == null) {
			ToastUtil.toasts(mContext, "图片数据非法");
			finish();
			return;
		} else {
			cropImageView.setBitmap(mCurrentFillStatus, mPreviewBitmap, mCurrentCropShape);
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

		btnRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored when there is no usable preview or another handler is running.
				if(mPreviewBitmap == null || mPreviewBitmap.isRecycled() || imageProcessing){
					return;
				}
				
				imageProcessing = true;
				Matrix matrix = new Matrix();
				matrix.postRotate(ROTATE_DEGREE);
				Logger.d(TAG, "startRotateImage --- mBitmap.getWidth() = "+ mPreviewBitmap.getWidth());
				
				try {
					// A 90-degree rotation swaps width and height. The rotated bitmap replaces the
					// field, so repeated taps compound and select crops the rotated image.
					mPreviewBitmap = Bitmap.createBitmap(mPreviewBitmap, 0, 0,  mPreviewBitmap.getWidth(), mPreviewBitmap.getHeight(), matrix, true);
					
					cropImageView.setBitmap(mCurrentFillStatus, mPreviewBitmap, mCurrentCropShape);
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					imageProcessing = false;
				}

			}
		});
		
		btnFill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (imageProcessing) {
					return;
				}
				imageProcessing = true;
				// Both branches pass the same bitmap and shape; only the toggled fill flag and the
				// button icon differ.
				mCurrentFillStatus = !mCurrentFillStatus;
				
				int bgRes = R.drawable.icon_pick_fill_selector;
				try {
					if(mCurrentFillStatus){
						Logger.d(TAG, "显示完整图");
						cropImageView.setBitmap(mCurrentFillStatus, mPreviewBitmap, mCurrentCropShape);

						bgRes = R.drawable.icon_pick_not_fill_selector;
					}else{
						//恢复裁切框
						Logger.d(TAG, "取消显示完整图");
						cropImageView.setBitmap(mCurrentFillStatus, mPreviewBitmap, mCurrentCropShape);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}finally {
					imageProcessing = false;
				}
				// Runs after finally, so the icon updates even if setBitmap threw.
				btnFill.setImageResource(bgRes);


			}
		});

		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imageProcessing) {
					return;
				}
				imageProcessing = true;
				Bitmap realCropBitmap = null;
				try {
					  
					Logger.d(TAG, "save pic begin...");
					// Cropping is done on the preview, so output resolution is bounded by the
					// preview size chosen in onCreate, not the original file.
					realCropBitmap = cropImageView.getCroppedImage(mPreviewBitmap);
					
					int quality = 75;
					float width = realCropBitmap.getWidth();
					float height = realCropBitmap.getHeight();
					float ratio = width / height;

					Logger.d(TAG, "save pic, preview crop result width=" + width + ", height=" + height + ", quality=" + quality);
					// Head pictures are always center-cropped to 720x720 regardless of crop size.
					if (mCurrentPictureType.equals(PictureType.UserHeadPic)) {

						Logger.d(TAG, "save pic, is portriat image, real crop width="+ PORTRAIT_WIDTH + ", height=" + PORTRAIT_HEIGHT + ", quality=" + quality);
						realCropBitmap = transform(new Matrix(), realCropBitmap, PORTRAIT_WIDTH, PORTRAIT_HEIGHT, true);
						
					} else if(mCurrentPictureType.equals(PictureType.PostImage)
							&& Math.max(realCropBitmap.getWidth(),realCropBitmap.getHeight()) > UPLOAD_PICTURE_MAX_SIZE){//需要缩放
							
							// Example: a 2000x1500 crop (ratio 1.333) becomes 1440x1080. Its area
							// of 1555200 exceeds the threshold, so quality = (int)(75 * 0.75) =
							// 56.
							if (realCropBitmap.getWidth() > realCropBitmap.getHeight()) {
								width = UPLOAD_PICTURE_MAX_SIZE; 
								height = width / ratio;
							} else {
								height = UPLOAD_PICTURE_MAX_SIZE;
								width = height * ratio;
							}
							
							if (width * height > PICTURE_MIN_SCALE_SIZE) {
								quality = (int) (quality * (PICTURE_MIN_SCALE_SIZE / (width * height)));
							}
							
							Logger.d(TAG, "save pic, is posts image, real crop width="+ width + ", height=" + height + ", quality=" + quality);
							realCropBitmap = transform(new Matrix(), realCropBitmap, (int) width,(int) height, true);
					}
					
					// The saved copy uses the quality computed above, 75 unless a post image was
					// scaled.
					String savePath = ImageUtils.saveTempImage(realCropBitmap,mImagePath, quality);

					// The caller reads the saved file's path from the "path" extra.
					Intent intent = new Intent().setAction("inline-data");
					Bundle extras = new Bundle();
					extras.putString("path", savePath);

					Logger.d(TAG, "save pic sucess : path=" + savePath);
					setResult(RESULT_OK, intent.putExtras(extras));
					
				} catch (OutOfMemoryError e){
					 Logger.e(TAG, "save pic occur OutOfMemoryError:" + e.getMessage());
					 e.printStackTrace();
					finish();
				}catch (Throwable e) {
					Logger.e(TAG, "save pic error : ");
					e.printStackTrace();
				} finally {
					// The crop result is recycled once saved, on both success and failure.
					if (realCropBitmap != null) {
						realCropBitmap.recycle();
					}
					imageProcessing = false;
				}

				// Reached on every path that does not return early, so a single tap always closes
				// the activity.
				finish();
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The preview is owned by this activity and recycled only here, on destroy.
		if (mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
			mPreviewBitmap.recycle();
			mPreviewBitmap = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 按比例缩放原图以覆盖目标尺寸，再从中间裁出目标大小。
	 */
	  public static Bitmap transform(Matrix scaler,
	        Bitmap source, int targetWidth, int targetHeight, boolean recycle) {
	        // Scales the source so it covers the target on the constraining side, then cuts the
	        // target size from the center. Example: 1000x800 to 720x720 has ratio 1.25 > 1, so
	        // scale = 720/800 = 0.9. That is inside the skip band, so b1 is the source. deltaX is
	        // 280 and deltaY 80, giving a 720x720 crop at (140, 40).
	        float bitmapWidth = source.getWidth();
	    	float bitmapHeight = source.getHeight();
	    	float bitmapRatio = bitmapWidth / bitmapHeight;
	    	
	    	float imageRatio = (float) targetWidth / targetHeight;
	    	// A wider source is matched on height, so after scaling its width still reaches the
	    	// target and the extra is cropped from the sides.
	    	if (bitmapRatio > imageRatio) {//原图更宽，按高度缩放
	    		
	    		float scale = targetHeight / bitmapHeight;//根据原图高度，计算缩放比例。
				// Scales between 0.9 and 1.0 are skipped and the matrix is dropped, so a slightly
				// large source is cropped without resampling.
				if (scale < 0.9F || scale > 1.0F) {//说明原图片太小了，或者太大了，则进行一次缩放
					scaler.setScale(scale, scale);
				}else{
					scaler = null;
				}

			} else { //按宽度缩放
				// Equal ratios land here. Example: 2000x1500 to 1440x1080 gives scale 0.72, and
				// the scaled image already matches the target, so both deltas are 0.
				float scale = targetWidth / bitmapWidth;//根据原图宽度，计算缩放比例。
				if (scale < 0.9F || scale > 1.0F) {//说明原图片太小了，或者太大了，则进行一次缩放
					scaler.setScale(scale, scale);
				}else{
					scaler = null;
				}
			}
	    			
	    	Bitmap b1;
	    	if(scaler != null){
	    		b1 = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), scaler, true);
	    	}else{
	    		b1 = source;
	    	}

	    	// The source is recycled only when a separate scaled bitmap was created and the caller
	    	// allows recycling.
	    	if (recycle && b1 != source) {
	    		source.recycle();
	    	}

	        // Clamped at zero so a scaled image that is not larger than the target gets a crop
	        // origin of 0.
	        int deltaX = Math.max(0, b1.getWidth() - targetWidth);
	        int deltaY = Math.max(0, b1.getHeight() - targetHeight);
	        Bitmap b2 = Bitmap.createBitmap(b1,  //缩放后的图
	        		deltaX / 2,     //居中截取的X开始位置
	        		deltaY / 2,     //居中截取的Y开始位置
	        		targetWidth,    //要截取的宽度
	        		targetHeight);  //要截取的高度

	        // b1 is recycled when the crop returned a different object and either recycling is
	        // allowed or b1 is the scaled intermediate made in this method.
	        if (b2 != b1 && (recycle || b1 != source)) {
	            b1.recycle();
	        }
	        return b2;
	        
	    }

}
