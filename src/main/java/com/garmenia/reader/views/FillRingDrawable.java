/*
 * Drawable painting a filled disc inside a thin circular outline, both in one colour. The outline
 * lies at the inner radius plus the thickness, which leaves that thickness as a gap around the
 * disc. draw reuses one Paint, switching it between stroke and fill.
 */
package com.garmenia.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.and.base.util.DensityUtil;

public class FillRingDrawable extends Drawable {

    private Paint mPaint=new Paint();
    private int raduis;
    private Context mContext;
    private int minnerRaduis;
    private int mthickness;
    public FillRingDrawable(Context context, int innerRaduis, int thickness){
        mContext=context;
        mPaint.setAntiAlias(true);
        minnerRaduis=innerRaduis;
        mthickness = thickness;
        // Radius values are used as pixels, while the stroke width is converted from 1dp. The
        // outer radius also serves as the centre: inner 10 and thickness 4 give a circle of radius
        // 14 centred at (14,14).
        raduis=innerRaduis+thickness;
        mPaint.setColor(Color.parseColor("#acce22"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DensityUtil.dipToPixels(context,1));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Style and width are reset here because the previous draw left the Paint in fill mode.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DensityUtil.dipToPixels(mContext,1));
        canvas.drawCircle(raduis,raduis,raduis,mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        canvas.drawCircle(raduis,raduis,minnerRaduis,mPaint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Outer diameter plus 1dp: radius 14 with 1dp equal to 2 pixels gives 30.
        return raduis*2+DensityUtil.dipToPixels(mContext,1);
    }

    @Override
    public int getIntrinsicHeight() {
        return raduis*2+DensityUtil.dipToPixels(mContext,1);
    }
}
