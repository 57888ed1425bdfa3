/*
 * initDateTimePicker collects or builds the wheels, binds numeric adapters and sets the starting
 * values; getTime reads the wheels back into a string. The day wheel is rebuilt whenever the year
 * or month wheel changes, so its range follows the month's length. There is no state beyond the
 * wheels, so getTime must be called only after initDateTimePicker.
 */
package com.garmenia.reader.abase.views.timepicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Date (and optionally time) picker bound to a dialog view. It uses the WheelViews found in that
 * view in layout order: year, month, day, then hour and minute when hasSelectTime. If the view
 * holds too few WheelViews, they are built here, side by side, under the view's first child.
 */
public class WheelMain {

    /**
     * Year wheel index 0 is 1900, and both ends are included, which makes 201 years.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    /** Screen height in pixels; the wheels' text sizes follow it. Set before initDateTimePicker. */
    public int screenheight;
    private boolean hasSelectTime;
    private boolean hasSelectDay;

    /**
     * @param hasSelectTime also pick hour and minute; getTime then ends with " HH:mm"
     * @param hasSelectDay  pick the day; without it getTime gives only "yyyy-MM"
     */
    public WheelMain(View view, boolean hasSelectTime, boolean hasSelectDay) {
        this.view = view;
        this.hasSelectTime = hasSelectTime;
        this.hasSelectDay = hasSelectDay;
    }

    /**
     * @param month zero-based, as Calendar.MONTH
     */
    public void initDateTimePicker(int year, int month, int day) {
        // Example: a date without time needs 3 wheels, a date with time 5, and year and month
        // alone 2.
        int count = 2 + (hasSelectDay ? 1 : 0) + (hasSelectTime ? 2 : 0);
        List<WheelView> wheels = new ArrayList<WheelView>();
        findWheels(view, wheels);
        // If too few wheels are found, the found ones are dropped and a full new set is made, so
        // layout wheels and built wheels are never mixed.
        if (wheels.size() < count) {
            wheels.clear();
            LinearLayout row = new LinearLayout(view.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < count; i++) {
                WheelView wheel = new WheelView(view.getContext());
                // Zero width with weight 1 splits the row equally among the wheels.
                row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                wheels.add(wheel);
            }
            // This branch needs view to be a ViewGroup.
            ViewGroup root = (ViewGroup) view;
            // Index min(1, childCount) puts the row right after the first child, or first in an
            // empty view.
            root.addView(row, Math.min(1, root.getChildCount()), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Wheels are assigned in the order they were found; wheels beyond count are left unbound.
        int index = 0;
        wv_year = wheels.get(index++);
        wv_month = wheels.get(index++);
        if (hasSelectDay) {
            wv_day = wheels.get(index++);
        }
        if (hasSelectTime) {
            wv_hours = wheels.get(index++);
            wv_mins = wheels.get(index);
        }

        if (screenheight > 0) {
            for (WheelView wheel : wheels) {
                // Example: a 1920-pixel screen gives 48 for the value text and 38 for the item
                // text (1920 / 50 = 38.4, truncated). These are public WheelView fields, written
                // directly.
                wheel.TEXT_SIZE_VALUE = screenheight / 40;
                wheel.TEXT_SIZE_ITEM = screenheight / 50;
            }
        }

        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        // Example: year 1990 selects item 90.
        wv_year.setCurrentItem(year - START_YEAR);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        // month is zero-based and the wheel shows 1..12, so item 0 displays 1.
        wv_month.setCurrentItem(month);
        if (hasSelectDay) {
            // Has to run before the day is set, so the adapter's range exists; day is one-based,
            // so day 1 is item 0.
            updateDays();
            wv_day.setCurrentItem(day - 1);
            OnWheelChangedListener dateListener = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays();
                }
            };
            // One listener is shared by year and month; changes to hour or minute never touch the
            // day.
            wv_year.addChangingListener(dateListener);
            wv_month.addChangingListener(dateListener);
        }
        if (hasSelectTime) {
            wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
            wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
        }
    }

    /**
     * Day wheel from 1 to the length of the selected month; setAdapter keeps the day within it.
     */
    private void updateDays() {
        // clear() drops the current time fields, so only the year and month decide the result.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Example: month item 1 gives 29 days in a leap year and 28 otherwise.
        calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
        wv_day.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Depth-first, with children in index order, which gives the year, month, day, hour, minute
     * order that initDateTimePicker expects.
     */
    private void findWheels(View v, List<WheelView> wheels) {
        if (v instanceof WheelView) {
            wheels.add((WheelView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                findWheels(group.getChildAt(i), wheels);
            }
        }
    }

    /**
     * "yyyy-MM-dd" (or "yyyy-MM" without the day), followed by " HH:mm" when hasSelectTime.
     */
    public String getTime() {
        StringBuilder sb = new StringBuilder();
        // Locale.US keeps ASCII digits whatever the device locale. Example: year item 90, month
        // item 0 and day item 14 give "1990-01-15".
        sb.append(String.format(Locale.US, "%04d-%02d", START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem() + 1));
        if (hasSelectDay) {
            sb.append(String.format(Locale.US, "-%02d", wv_day.getCurrentItem() + 1));
        }
        if (hasSelectTime) {
            // The hour and minute wheels start at 0, so their items are the values themselves.
            sb.append(String.format(Locale.US, " %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem()));
        }
        return sb.toString();
    }
}
