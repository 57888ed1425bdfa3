/*
 * A mutable holder for a count and a plus1 flag. The constructor sets both fields, and the setters
 * can change them later.
 */
package com.garmenia.reader.event;

public class EventMessageRedNum {
    private int count;
    private boolean plus1;

    public EventMessageRedNum(int count, boolean plus1) {
        this.count = count;
        this.plus1 = plus1;
    }

    public boolean isPlus1() {
        return plus1;
    }

    public void setPlus1(boolean plus1) {
        this.plus1 = plus1;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
