/*
 * Every constructor runs init, which takes the face list from FaceConversionUtil and adds a
 * seven-column GridView showing those faces. A tap looks the face up by grid position in that same
 * list, so the adapter must show faces in list order. Taps do nothing until
 * setOnFaceSelectedListener supplies the edit box.
 */
package com.garmenia.view.face;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.garmenia.cust.emoji.EmojiconEditText;

import java.util.List;

/**
 * 表情面板: a grid of every face (FaceAdapter), built in code. Tapping a face inserts its code,
 * shown as the picture, at the cursor of the edit box given to setOnFaceSelectedListener.
 */
public class FaceRelativeLayout extends RelativeLayout {

    private static final int COLUMNS = 7;

    private Context context;
    private EditText et_sendmessage;
    private List<ChatEmoji> emojis;

    public FaceRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnFaceSelectedListener(EmojiconEditText editText) {
        this.et_sendmessage = editText;
    }

    private void init(Context context) {
        this.context = context;
        emojis = FaceConversionUtil.getInstace(context).getEmojis();

        // 8 dp rounded to pixels, used for both the grid padding and the spacing between rows.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(COLUMNS);
        gridView.setVerticalSpacing(padding);
        gridView.setPadding(padding, padding, padding, padding);
        // Columns stretch to share the width left after the padding.
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(new FaceAdapter(context, emojis));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFaceClick(emojis.get(position));
            }
        });
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void onFaceClick(ChatEmoji emoji) {
        if (et_sendmessage == null) {
            return;
        }
        Editable text = et_sendmessage.getText();
        // getSelectionStart is -1 when the box has no selection, so clamping to 0 inserts the face
        // at the start.
        int start = Math.max(et_sendmessage.getSelectionStart(), 0);
        // The inserted text is the face code carrying its span, so the message text still holds
        // the plain code.
        text.insert(start, FaceConversionUtil.getInstace(context).addFace(context, emoji));
    }
}
