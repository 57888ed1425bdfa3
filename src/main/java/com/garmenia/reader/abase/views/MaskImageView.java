/*
 * Draws a colour fill on top of the image and swaps it for a transparent one while a finger is
 * down. onTouchEvent flips hasMask on press, release and cancel, and calls invalidate so that
 * onDraw repaints with the matching colour resource.
 */
package com.garmenia.reader.abase.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garmenia.reader.R;

/**
 * 自定义图片，添加阴影
 */
public class MaskImageView extends AppCompatImageView {

    /** hasMask 用来判断是否画蒙层 */
    private boolean hasMask = true;

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskImageView(Context context) {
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
        // Because super.onDraw runs first, the fill lands over the bitmap. The transparent branch
        // still draws, so the flag only chooses which colour resource is used.
        if(hasMask){
            canvas.drawColor(getResources().getColor(R.color.color_transparent_99));
        }else{
            canvas.drawColor(getResources().getColor(R.color.transparent));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel change the flag; moves and other actions leave it alone. Cancel
        // restores the mask as up does, so a gesture taken over by a parent still ends masked.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hasMask = false;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                hasMask = true;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                hasMask = true;
                invalidate();
                break;
        }

        // The event still goes to the parent class, which decides the return value and any click
        // handling.
        return super.onTouchEvent(event);
    }
}
