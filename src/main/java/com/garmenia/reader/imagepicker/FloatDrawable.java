/*
 * Draws the crop frame's border as a stroked square or circle, with line width and colour taken
 * from app resources. DragImageView sets its bounds to the crop rectangle and calls draw after
 * painting the image and mask.
 */
package com.garmenia.reader.imagepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garmenia.reader.R;

/**
 * @ClassName: FloatDrawable
 * @Description: 图片的裁剪样式
 */
public class FloatDrawable extends Drawable {
	
	private float stokeWidth = 5.0f;
	private Paint mLinePaint = new Paint();
	private Rect mRect;
	
	private FloatDrawableShape mCurrentShape = FloatDrawable.FloatDrawableShape.SQUARE;
	
	public enum FloatDrawableShape{
		SQUARE,
		CIRCLE
	}

	public FloatDrawable(Context context, FloatDrawableShape mShape) {
		mCurrentShape = mShape;
		stokeWidth = context.getResources().getDimension(R.dimen.crop_line_width);
		mLinePaint.setStrokeWidth(stokeWidth);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setColor(context.getResources().getColor(R.color.topic_color));
		mRect = new Rect();
	}

	@Override
	public void draw(Canvas canvas) {
		// The outline rectangle is computed only while it is empty, so it keeps the bounds seen at
		// the first draw. It is inset by one pixel on the left and right.
		if (mRect.isEmpty()) {
			int left = this.getBounds().left;
			int top = this.getBounds().top;
			int right = this.getBounds().right;
			int bottom = this.getBounds().bottom;
			
			left += 1;
			right -= 1;
			mRect.set(left, top, right, bottom);
		}
		if (mCurrentShape.equals(FloatDrawableShape.CIRCLE)) {
			// The circle's diameter is the rectangle's width; its height only places the centre.
			canvas.drawCircle(mRect.left + mRect.width()/2, mRect.top + mRect.height()/2,
					mRect.width()/2, mLinePaint);
		} else {
			canvas.drawRect(mRect, mLinePaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		// UNKNOWN tells the framework nothing about transparency, since the border leaves most of
		// its bounds undrawn.
		return PixelFormat.UNKNOWN;
	}

}
