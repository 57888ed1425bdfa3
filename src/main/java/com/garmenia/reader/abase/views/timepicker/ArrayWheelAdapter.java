/*
 * Presents an array on a wheel: the count is the array length, indexes out of range give null, and
 * the widest toString sets the maximum length.
 */
package com.garmenia.reader.abase.views.timepicker;

/**
 * Wheel adapter over an array; an item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            // Elements must be non-null, because toString is called on each.
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // Example: {"Jan","May","June"} gives 4, and an empty array gives 0.
        int max = 0;
        for (T item : items) {
            max = Math.max(max, item.toString().length());
        }
        return max;
    }
}
