/*
 * Keeps the image view square, using the width its parent offers, and skips layout requests when a
 * new drawable cannot change its size. onMeasure records whether both specs were EXACTLY.
 * setImageDrawable raises a block flag around the parent class call. requestLayout reads both
 * flags to decide whether to pass the request on.
 */
package com.garmenia.reader.abase.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

    private boolean mMeasuredExactly = false;
    private boolean mBlockMeasurement= false;
    private boolean pressed;

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public void setPlayIcon() {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mBlockMeasurement = true;
        super.setImageDrawable(drawable);
        mBlockMeasurement = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasuredExactly = isMeasuredExactly(widthMeasureSpec, heightMeasureSpec);

        // getDefaultSize with a minimum of 0 takes the spec size for EXACTLY and AT_MOST specs.
        // That width is then handed to the parent class as an exact spec for both sides, so a slot
        // 300px wide and 500px tall measures as 300 by 300.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY));
    }

    @Override
    public void requestLayout() {
        // A request is dropped only while a drawable is being set and the last measure was exact
        // on both axes. In that case the size comes from the parent's specs rather than the image.
        if (!mBlockMeasurement || !mMeasuredExactly) {
            super.requestLayout();
        }
    }

    private boolean isMeasuredExactly(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMeasureSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        return (widthMeasureSpecMode == MeasureSpec.EXACTLY) && (heightMeasureSpecMode == MeasureSpec.EXACTLY);
    }
}
