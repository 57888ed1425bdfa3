/*
 * Shows a bitmap behind a fixed crop frame, lets the user drag it with one finger and pinch-zoom
 * it with two, and copies the framed part out as a new bitmap. setBitmap must be called first. It
 * stores the bitmap, mode and shape and sets isFirst, so the next onDraw lays out both rectangles
 * through initBounds once the view has a size. Touch handling moves or resizes mDrawableRect, and
 * checkBounds snaps it back to cover the frame when the finger lifts. getCroppedImage maps
 * mFloatDrawableRect back into source pixels using the ratio of mDrawableRect's width to the
 * bitmap width. In fill mode the image is shown whole and touches change nothing.
 */
package com.garmenia.reader.imagepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.and.base.util.DensityUtil;
import com.and.base.util.Logger;
import com.and.base.util.SystemUtils;
import com.garmenia.reader.R;

/**  图片裁剪View
 * @ClassName: DragImageView
 */
public class DragImageView extends View {
	private final String TAG = DragImageView.class.getSimpleName();
	
	/** 最大和最小缩放率 */
	private final float MAX_ZOOM_OUT = 2.0f, MIN_ZOOM_IN = 1.0f;
	
	/** 屏幕的触摸状态 */
	private final int SREEN_TOUCH_STATUS_MULTI_START = 2;
	private final int SREEN_TOUCH_STATUS_MULTI_TOUCHING = 3;
	private final int SREEN_TOUCH_STATUS_SINGLE = 1;
	/**
	 * Dragging runs only while this is SINGLE. ACTION_DOWN sets it back, and a throttled
	 * two-finger move sets MULTI_TOUCHING.
	 */
	private int mScreenTouchStatus = SREEN_TOUCH_STATUS_SINGLE;
	
	/** 剩余图片 */
	private Rect mDrawableRect = new Rect();
	/** 裁剪内剩余图片 */
	private Rect mFloatDrawableRect = new Rect();
	/** 裁剪区域边长 */
	private int mmFloatDrawableRectSize;
	/** 裁剪样式 */
	private FloatDrawable mFloatDrawable;
	
	private Bitmap mBitmap;
	/**
	 * Set by setBitmap and cleared by onDraw after initBounds, so layout runs once per bitmap, at
	 * a time when getWidth and getHeight are known.
	 */
	private boolean isFirst;
	private Context mContext;
	/** 原始数据 */
	private float oriWidth, oriHeight;
	
	private float mOldX = 0, mOldY = 0;
	private float oldX0 = 0, oldX1 = 0, oldY0 = 0, oldY1 = 0;
	/**
	 * Width chosen by the previous pinch step; the portrait branch pulls each new width 30% back
	 * toward it.
	 */
	private float oldDrawableRectWidth = 0;
	/**
	 * Bitmap width divided by height, so values above 1 mean landscape; initBounds and the pinch
	 * code branch on it.
	 */
	private float oriRationWH = 0;
	
	/**
	 * True means the whole image is fitted inside the frame, touches are ignored and cropping
	 * returns the bitmap unchanged.
	 */
	private boolean mCurrentIsFill = false;
	private FloatDrawable.FloatDrawableShape mCurrentShape = FloatDrawable.FloatDrawableShape.SQUARE;
	
	/**上一次缩放时间*/
	private long lastScaleTime = 0;
	
	private int maskAreaColor;
	private int clipAreaColor;
	
	/** 裁剪区域宽高比 */
	public int ClipWHRatio = 1;


	public DragImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setClipWHRatio(int ClipWHRatio) {
		this.ClipWHRatio = ClipWHRatio;
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragImageView(Context context) {
		super(context);
		init(context);
	}
	
	@SuppressLint("NewApi")
	private void init(Context context) {
		mContext = context;
		//android3.0以后，需要设置 setLayerType， 否则硬件加速时，clipRect 无效
		if (SystemUtils.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		maskAreaColor = getResources().getColor(R.color.crop_image_mask_area);
		clipAreaColor = getResources().getColor(R.color.translucent);
	}
	
	private void initBounds() {
		oriWidth = mBitmap.getWidth();
		oriHeight = mBitmap.getHeight();
		oriRationWH = oriWidth / oriHeight;
		
		int drawableWidth, drawableHeight;
		/** 计算剩余图片的原始宽高 */
		if (!mCurrentIsFill) {
			if (oriRationWH > MIN_ZOOM_IN) {
				drawableHeight = mmFloatDrawableRectSize;
				drawableWidth = (int)(drawableHeight * oriRationWH);
			} else {
				drawableWidth = mmFloatDrawableRectSize;
				drawableHeight = (int)(drawableWidth / oriRationWH);
			}
		} else {
			if (oriRationWH > MIN_ZOOM_IN) {
				drawableWidth = mmFloatDrawableRectSize;
				drawableHeight = (int)(drawableWidth / oriRationWH);
			} else {
				drawableHeight = mmFloatDrawableRectSize;
				drawableWidth = (int)(drawableHeight * oriRationWH);
			}
		}
		
		/** 计算剩余图片的边界 */
		int drawLeft = (getWidth() - drawableWidth) / 2;
		int drawTop = (getHeight() - drawableHeight) / 2;
		int drawRight = drawLeft + drawableWidth;
		int drawBottom = drawTop + drawableHeight;
		mDrawableRect.set(drawLeft, drawTop, drawRight, drawBottom);
		
		/** 计算裁剪区域的边界（左、上、右、下） */
		int floatLeft = getLeft();
		int floatTop = (getHeight() - mmFloatDrawableRectSize / ClipWHRatio)/2;
		int floatRight = floatLeft + mmFloatDrawableRectSize;
		int floatBottom = floatTop + mmFloatDrawableRectSize / ClipWHRatio;
		mFloatDrawableRect.set(floatLeft, floatTop, floatRight, floatBottom);
		/** 裁剪区域与边界对齐 */
		mFloatDrawable.setBounds(mFloatDrawableRect);
	}
	
	/**
	 * Moves the image so it covers the frame again, while keeping the image's size. Example: frame
	 * right 1080, image width 1200, image right 1000 gives left = 1080 - 1200 = -120, so the right
	 * edges meet. If the image is narrower than the frame, the right-edge rule runs last and wins.
	 */
	private void checkBounds() {
		int mDrawableDstLeft = mDrawableRect.left;
		int mDrawableDstTop = mDrawableRect.top;
		
		boolean canMove = false;
		/**离左边有空白了*/
		if (mDrawableRect.left > mFloatDrawableRect.left) {
			mDrawableDstLeft = mFloatDrawableRect.left;
			canMove = true;
		}
		/**你右边也有空白了*/
		if (mDrawableRect.right < mFloatDrawableRect.right) {
			mDrawableDstLeft = -(mDrawableRect.width() - mFloatDrawableRect.right);
			canMove = true;
		}
		//上下也一样
		if (mDrawableRect.top > mFloatDrawableRect.top) {
			mDrawableDstTop = mFloatDrawableRect.top;
			canMove = true;
		}
		if (mDrawableRect.bottom < mFloatDrawableRect.bottom) {
			mDrawableDstTop = - (mDrawableRect.height() - mFloatDrawableRect.bottom);
			canMove = true;
		}
		/**校正*/
		if (canMove) {
			mDrawableRect.offsetTo(mDrawableDstLeft, mDrawableDstTop);
			invalidate();
		}
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			if (isFirst) {
				initBounds();
				isFirst = false;
			}
			
			// In fill mode, the crop area is painted white first, so letterboxed parts of the
			// fitted image show white.
			if (mCurrentIsFill) {
				canvas.clipRect(mFloatDrawableRect, Region.Op.INTERSECT); // 硬件加速下无效
				canvas.drawColor(mContext.getResources().getColor(R.color.white));
				canvas.restore();
				canvas.save();
			}
			if (mCurrentShape.equals(FloatDrawable.FloatDrawableShape.CIRCLE)) {//圆形的裁剪区域
				Path path = new Path();
				// The bitmap is drawn first. Then the area outside the circle is masked and the
				// inside tinted, each clip wrapped in save and restore so it does not carry into
				// the next step.
				canvas.drawBitmap(mBitmap, null, mDrawableRect, null);
				canvas.save();
				path.addCircle(mFloatDrawableRect.left + mFloatDrawableRect.width()/2, 
						mFloatDrawableRect.top + mFloatDrawableRect.height()/2, 
						mFloatDrawableRect.width()/2, Path.Direction.CW);
				canvas.clipPath(path, Region.Op.DIFFERENCE);// 硬件加速下无效
				canvas.drawColor(maskAreaColor);
				canvas.restore();
				canvas.save();
				path.addCircle(mFloatDrawableRect.left + mFloatDrawableRect.width()/2, 
						mFloatDrawableRect.top + mFloatDrawableRect.height()/2, 
						mFloatDrawableRect.width()/2, Path.Direction.CW);
				canvas.clipPath(path, Region.Op.INTERSECT);// 硬件加速下无效
				canvas.drawColor(clipAreaColor);
				canvas.restore();
			} else {
				/** 绘制剩余图片 */
				canvas.drawBitmap(mBitmap, null, mDrawableRect, null);
				canvas.save();
	
				/** 裁剪区域外的图片全部涂抹上半透明灰色 */
				canvas.clipRect(mFloatDrawableRect, Region.Op.DIFFERENCE); // 硬件加速下无效
				canvas.drawColor(maskAreaColor);
				canvas.restore();
				canvas.save();
				
				/** 裁剪区域内的图片全部清除 */
				canvas.clipRect(mFloatDrawableRect, Region.Op.INTERSECT); // 硬件加速下无效
				canvas.drawColor(clipAreaColor);
				canvas.restore();
			}
			/** 绘制裁剪区域边框 */
			mFloatDrawable.draw(canvas);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In fill mode every touch is swallowed without effect.
		if (!mCurrentIsFill) {
			if (event.getPointerCount() == 1) {//单指
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_DOWN:
						mScreenTouchStatus = SREEN_TOUCH_STATUS_SINGLE;
						oldX0 = oldY0 = oldX1 = oldY1 = 0;
						mOldX = event.getX();
						mOldY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						if (mScreenTouchStatus == SREEN_TOUCH_STATUS_SINGLE) {
							/** 单指拖动动作 */
							int offsetWidth = (int)(event.getX() - mOldX);
							int offsetHeight = (int)(event.getY() - mOldY);
							
							oldX0 = oldY0 = oldX1 = oldY1 = 0;
							mOldX = event.getX();
							mOldY = event.getY();
							
							mDrawableRect.offset(offsetWidth, offsetHeight);
							invalidate();
						}
						break;
					case MotionEvent.ACTION_UP:
						/**检查是否超出屏幕显示区域*/
						checkBounds();
						break;
				}
			} else {//多指拖动（此处仅处理双指）
				// Until a pinch step has run, the baseline pointer positions are refreshed on
				// every multi-touch event, so the first scale compares against the latest
				// positions.
				if(mScreenTouchStatus == SREEN_TOUCH_STATUS_SINGLE){
					oldX0 = event.getX(0);
					oldY0 = event.getY(0);
					oldX1 = event.getX(1);
					oldY1 = event.getY(1);
				}
				
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							Logger.i(TAG, "mStatus, mutildouble_up");
							mScreenTouchStatus = SREEN_TOUCH_STATUS_SINGLE;
							break;
						case MotionEvent.ACTION_MOVE:
							long time = System.currentTimeMillis();
							// Scaling runs at most once per 30 ms. Events in between leave the
							// baseline untouched, so the next step measures the whole change.
							if(time - lastScaleTime >= 30){
								mScreenTouchStatus = SREEN_TOUCH_STATUS_MULTI_TOUCHING;
								float newX0 = event.getX(0);
								float newY0 = event.getY(0);
								float newX1 = event.getX(1);
								float newY1 = event.getY(1);
								
								float oldXDistance = Math.abs(oldX1 - oldX0);
								float oldYDistance = Math.abs(oldY1 - oldY0);
								float newXDistance = Math.abs(newX1 - newX0);
								float newYDistance = Math.abs(newY1 - newY0);
								
								float newNum;//缩放后的倍数
								// The scale comes from the axis whose finger spacing changed more.
								// Example: x spacing 200 to 220 and y spacing 100 to 100 gives 220
								// / 200 = 1.1.
								if (Math.abs(newYDistance - oldYDistance) > Math.abs(newXDistance - oldXDistance)){
									newNum = newYDistance / oldYDistance;
								}else{
									newNum = newXDistance / oldXDistance;
								}
								
								/** 计算剩余图片缩放后的宽和高 */
								int centerX, centerY;
								float newWidth = 0, newHeight = 0;
								centerX = mDrawableRect.centerX();
								centerY = mDrawableRect.centerY();
								
								/**如果宽高比小于1:1，则以宽度来等比例缩放（限制条件）
								 * */
								if (oriRationWH < MIN_ZOOM_IN) {//宽高比小于1
									newWidth = (newNum * mDrawableRect.width());
									if (newWidth > MAX_ZOOM_OUT * DensityUtil.getInstance(mContext).getWindowWidth()) {
										newWidth = MAX_ZOOM_OUT * DensityUtil.getInstance(mContext).getWindowWidth();
									} else if (newWidth < MIN_ZOOM_IN * 
											DensityUtil.getInstance(mContext).getWindowWidth()) {
										newWidth = DensityUtil.getInstance(mContext).getWindowWidth();
									} else {
										if (oldDrawableRectWidth > 0) {
											float addWidth = newWidth - oldDrawableRectWidth;
											newWidth -= addWidth * 0.3f;
										}
									}
									newHeight = newWidth / oriRationWH;
								} else {
									newHeight = (newNum * mDrawableRect.height());
									if (newHeight > MAX_ZOOM_OUT * DensityUtil.getInstance(mContext).getWindowWidth()) {
										newHeight = MAX_ZOOM_OUT * DensityUtil.getInstance(mContext).getWindowWidth();
									} else if (newHeight < MIN_ZOOM_IN * 
											DensityUtil.getInstance(mContext).getWindowWidth()) {
										newHeight = DensityUtil.getInstance(mContext).getWindowWidth();
									} else {
										if (oldDrawableRectWidth > 0) {
											float addWidth = newWidth - oldDrawableRectWidth;
											float dampedWidth = newWidth - addWidth * 0.3f;//该处无意义，默认为0
										}
									}
									newWidth = newHeight * oriRationWH;
								}
								/** 重新计算边界 */
								oldDrawableRectWidth = newWidth;
								// The new rectangle keeps the old centre, so pinching zooms about
								// the image centre rather than the fingers.
								int left = centerX - (int)newWidth / 2;
								int top = centerY - (int)newHeight / 2;
								int right = centerX + (int)newWidth / 2;
								int bottom = centerY + (int)newHeight / 2;
								mDrawableRect.set(left, top, right, bottom);
								invalidate();
								lastScaleTime =  System.currentTimeMillis() ;
								
								oldX0 = newX0;
								oldY0 = newY0;
								oldX1 = newX1;
								oldY1 = newY1;
							}

							break;
					}
			}
		}
		// Always consumes the event, so this view keeps receiving the rest of the gesture.
		return true;
	}
	
	public void setBitmap(boolean isFill, Bitmap bitmap, FloatDrawable.FloatDrawableShape mShape) {
		mCurrentIsFill = isFill;
		mCurrentShape = mShape;
		mFloatDrawable = new FloatDrawable(mContext, mCurrentShape);
		mBitmap = bitmap;
		// The frame width is fixed to the window width, so initBounds and cropping both assume a
		// full-width frame.
		mmFloatDrawableRectSize = DensityUtil.getInstance(mContext).getWindowWidth();
		
		isFirst = true;
		invalidate();
	}
	
	/**
	 * 获得裁剪后圖片
	 */
	public Bitmap getCroppedImage() {
		Bitmap mReturnVal = null;

		if (!mCurrentIsFill) {
			/** 计算裁剪区域第一个坐标点（左上角）与显示边界的偏移量（左上角）的比例*/
			float fScale = mDrawableRect.width() / oriWidth;//剪裁比例
			// The horizontal offset is the distance of the image's left edge from x = 0, in source
			// pixels.
			int iLeft = (int) Math.abs(mDrawableRect.left / fScale);//裁剪区域左上角的坐标X
			int iTop = (int) ((mFloatDrawableRect.top - mDrawableRect.top) / fScale);//裁剪区域左上角的坐标Y
			/** 计算裁剪区域边长（mmFloatDrawableRectSize(裁剪边框) / fScale(缩放比例) ） */
			int iSize = (int)(mmFloatDrawableRectSize / fScale);//裁剪区域的宽高
			Rect srcRect = new Rect(iLeft, iTop, iLeft + iSize, iTop + iSize / ClipWHRatio);
			mReturnVal = Bitmap.createBitmap(iSize, iSize / ClipWHRatio, Bitmap.Config.ARGB_8888);
			Canvas cropCanvas = new Canvas(mReturnVal);
			Rect dstRect = new Rect(0, 0, iSize, iSize / ClipWHRatio);
			cropCanvas.drawBitmap(mBitmap, srcRect, dstRect, null);
			// The crop-area tint is drawn over the result, matching what the user saw inside the
			// frame.
			cropCanvas.drawColor(clipAreaColor);
		} else {
			// In fill mode, the same bitmap object is returned, not a copy.
			mReturnVal = mBitmap;
		}
		return mReturnVal;
	}
	
	/**
	 * 获得裁剪后圖片
	 */
	public Bitmap getCroppedImage(Bitmap bitmap) {
		Bitmap mReturnVal = null;
		// A null or recycled bitmap gives null before any measuring.
		if(bitmap==null || bitmap.isRecycled()){
			return null;
		}
		if (!mCurrentIsFill) {
			/** 计算裁剪区域第一个坐标点（左上角）与显示边界的偏移量（左上角）的比例 */
			float fScale = (float) mDrawableRect.width()/(float) bitmap.getWidth();//剪裁比例
			int iLeft = (int) Math.abs(mDrawableRect.left / fScale);//裁剪区域左上角的坐标X
			int iTop = (int)((mFloatDrawableRect.top - mDrawableRect.top) / fScale);//裁剪区域左上角的坐标Y
			
			/** 计算裁剪区域边长（mmFloatDrawableRectSize(裁剪边框) / fScale(缩放比例) ） */
			int iSize = (int) (mmFloatDrawableRectSize / fScale);//裁剪区域的宽高
			Rect srcRect = new Rect(iLeft, iTop, iLeft + iSize, iTop + iSize / ClipWHRatio);
			mReturnVal = Bitmap.createBitmap(iSize, iSize / ClipWHRatio, Bitmap.Config.ARGB_8888);
			if (mReturnVal == null) {
				return null;
			}
			Canvas cropCanvas = new Canvas(mReturnVal);
			Rect dstRect = new Rect(0, 0, iSize, iSize / ClipWHRatio);
			cropCanvas.drawBitmap(bitmap, srcRect, dstRect, null);
			cropCanvas.drawColor(clipAreaColor);
		} else {
			mReturnVal = bitmap;
		}
		return mReturnVal;
	}

}
