/*
 * Draws a vertical wheel of adapter strings with the current item centered between two divider
 * lines, and turns drags and taps into changes of the current item. Row height, measured size and
 * drawn rows all derive from the two public text sizes, so changing them changes the layout. A
 * drag accumulates in scrollOffset, which onDraw adds to every row. Each time the offset passes
 * half a row, setCurrentItem steps one item and notifies the listeners, and releasing the finger
 * zeroes the offset so the wheel rests on the current item.
 */
package com.garmenia.reader.abase.views.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows visibleItems rows of the adapter around the current item, which is
 * drawn in the middle with TEXT_SIZE_VALUE, the others with TEXT_SIZE_ITEM. Dragging moves the
 * current item one row per row height; tapping a row above or below selects it.
 */
public class WheelView extends View {

    /** Text size of the current item, in pixels; set by the owner before the wheel is shown. */
    public int TEXT_SIZE_VALUE;
    /** Text size of the other items, in pixels. */
    public int TEXT_SIZE_ITEM;

    private static final int VALUE_TEXT_COLOR = 0xFF333333;
    private static final int ITEMS_TEXT_COLOR = 0xFF999999;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;

    /**
     * Called in the order added on every real change, including each single step of a drag; a
     * listener added twice hears each change twice.
     */
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();

    private float lastTouchY;
    /**
     * Pixel shift applied to all rows; kept within half a row either way while dragging and zeroed
     * on release.
     */
    private float scrollOffset;
    /**
     * Decides on release whether the gesture ends a drag or counts as a tap.
     */
    private boolean isScrolling;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // scaledDensity follows the user's font scale, so both sizes behave like sp; at 2.0 they
        // become 44 and 36 pixels.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        TEXT_SIZE_VALUE = (int) (22 * scaledDensity);
        TEXT_SIZE_ITEM = (int) (18 * scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(LINE_COLOR);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * The current item is kept, but moved onto the last item if the new adapter is shorter.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Example: current item 7 with a new adapter of 5 items becomes 4, and an empty adapter
        // gives 0; no listener is told of this move.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(adapter.getItemsCount() - 1, 0);
        }
        // The measured width depends on the adapter's maximum length, so a relayout is needed and
        // not only a redraw.
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Indexes outside the adapter are ignored. A change is reported to the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
            return;
        }
        // Listeners run after currentItem is updated, so getCurrentItem inside onChanged already
        // returns the new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void setVisibleItems(int count) {
        // The measured height is a multiple of this count, hence the relayout; the count is not
        // checked.
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        // With sizes of 44 and 36 pixels a row is 80 pixels high.
        return TEXT_SIZE_VALUE + TEXT_SIZE_ITEM;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
        // Room for the longest item plus two characters, each estimated at the value text size: a
        // maximum length of 2 at 44 pixels gives 176 pixels before padding.
        int width = (maxLength + 2) * TEXT_SIZE_VALUE + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null) {
            return;
        }
        // One extra row on each side, so rows sliding in during a drag are already drawn; 5
        // visible items give rows -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            // Text is looked up by absolute index, and rows whose text is null are skipped.
            String text = adapter.getItem(currentItem + i);
            if (text == null) {
                continue;
            }
            boolean isValue = i == 0;
            textPaint.setTextSize(isValue ? TEXT_SIZE_VALUE : TEXT_SIZE_ITEM);
            textPaint.setColor(isValue ? VALUE_TEXT_COLOR : ITEMS_TEXT_COLOR);
            textPaint.setFakeBoldText(isValue);
            float rowCenter = centerY + i * itemHeight + scrollOffset;
            // ascent is negative and descent positive, so subtracting half their sum puts the
            // text's vertical center on rowCenter.
            float baseline = rowCenter - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(text, centerX, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to other views when there is nothing to pick.
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        int itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                isScrolling = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                lastTouchY = event.getY();
                if (!isScrolling) {
                    // A still finger does not start a drag, so the gesture can still end as a tap.
                    if (Math.abs(dy) < 1) {
                        break;
                    }
                    isScrolling = true;
                }
                // Example with 80-pixel rows: an offset of 50 passes 40, so it becomes -30 and the
                // previous item becomes current; a fast drag may step several items in one event.
                scrollOffset += dy;
                // Dragging down shows the previous items.
                while (scrollOffset > itemHeight / 2f && currentItem > 0) {
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                // At the first or last item the loops stop, and this clamp keeps the rows from
                // moving more than half a row past the end.
                scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                if (isScrolling) {
                    isScrolling = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap picks the row under the finger: in a 400-pixel view with 80-pixel
                    // rows, y 330 gives round(130 / 80) = 2, two items further on. An index
                    // outside the adapter is ignored by setCurrentItem.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    setCurrentItem(currentItem + rows);
                }
                invalidate();
                break;
        }
        // Consuming the down event is what makes the later move and up events arrive here.
        return true;
    }
}
