/*
 * Text view that draws its text with a drop shadow. Every constructor runs init, which puts the
 * view on a software layer and sets a shadow of radius 10, offset 5 right and 5 down, in
 * semi-transparent black. onDraw only defers to the base class.
 */
package com.garmenia.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ShadowTextView extends AppCompatTextView {
    private Paint mPaint;
    public ShadowTextView(Context context) {
        super(context);
        init();
    }

    public ShadowTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint=new Paint();
        mPaint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setShadowLayer(10,5,5, Color.parseColor("#7f000000"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
