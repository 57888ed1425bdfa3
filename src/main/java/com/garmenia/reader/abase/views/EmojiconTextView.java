/*
 * Adds no behaviour of its own to TextView: its constructors pass straight to the parent, so it
 * can be built in code or inflated from XML, with or without a default style.
 */
package com.garmenia.reader.abase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 聊天消息文本. ChatAdapter gives it text in which FaceConversionUtil already shows the faces.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
