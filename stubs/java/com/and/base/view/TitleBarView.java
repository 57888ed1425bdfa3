/* Stand-in for the private base library's title bar: a left (back) button, a centred title and a
 * right button, all built in code. */
package com.and.base.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBarView extends RelativeLayout {

    private TextView btnLeft;
    private TextView centerTitle;
    private TextView btnRight;

    public TitleBarView(Context context) {
        super(context);
        init(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int barHeight = (int) (48 * density + 0.5f);
        int sidePadding = (int) (12 * density + 0.5f);
        setMinimumHeight(barHeight);

        btnLeft = new TextView(context);
        btnLeft.setText("\u2039");
        btnLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        btnLeft.setTextColor(Color.DKGRAY);
        btnLeft.setGravity(Gravity.CENTER);
        btnLeft.setPadding(sidePadding, 0, sidePadding, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(btnLeft, leftParams);

        centerTitle = new TextView(context);
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTitle.setTextColor(Color.BLACK);
        centerTitle.setGravity(Gravity.CENTER);
        centerTitle.setSingleLine(true);
        centerTitle.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams centerParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        centerParams.addRule(CENTER_IN_PARENT);
        addView(centerTitle, centerParams);

        btnRight = new TextView(context);
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btnRight.setTextColor(Color.DKGRAY);
        btnRight.setGravity(Gravity.CENTER);
        btnRight.setPadding(sidePadding, 0, sidePadding, 0);
        btnRight.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(btnRight, rightParams);
    }

    /** The title keeps clear of the buttons: centred, as wide as the bar less the wider button on each side. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int side = 0;
        for (TextView button : new TextView[]{btnLeft, btnRight}) {
            if (button.getVisibility() == VISIBLE) {
                button.measure(unspecified, unspecified);
                side = Math.max(side, button.getMeasuredWidth());
            }
        }
        LayoutParams centerParams = (LayoutParams) centerTitle.getLayoutParams();
        centerParams.leftMargin = side;
        centerParams.rightMargin = side;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public TextView getCenterTitle() {
        return centerTitle;
    }

    public void setBtnLeftOnclickListener(View.OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }

    /**
     * Visibility (View.VISIBLE / INVISIBLE / GONE) of the left button, the title and the right
     * button.
     */
    public void setCommonTitle(int leftVisibility, int centerVisibility, int rightVisibility) {
        btnLeft.setVisibility(leftVisibility);
        centerTitle.setVisibility(centerVisibility);
        btnRight.setVisibility(rightVisibility);
    }

    public void setTitleText(String text) {
        centerTitle.setText(text);
    }

    /**
     * Shows the right button with the given text and click action.
     */
    public void setBtnRight(String text, View.OnClickListener listener) {
        btnRight.setText(text);
        btnRight.setOnClickListener(listener);
        btnRight.setVisibility(VISIBLE);
    }
}
