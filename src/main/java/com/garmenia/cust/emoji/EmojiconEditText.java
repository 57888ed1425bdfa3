/*
 * Adds no behaviour of its own to EditText: the three constructors pass their arguments straight
 * to the parent, so the view can be built in code, inflated from XML, or inflated with a default
 * style.
 */
package com.garmenia.cust.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框. Faces picked in FaceRelativeLayout are inserted as their code with the picture
 * shown, so getText().toString() gives the codes to send.
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
