/*
 * Compound view for one selectable book. init inflates a layout holding a cover image, a title, a
 * description and a radio button into this frame, and the setters fill those children. Every
 * constructor runs init, so the child fields are ready before any setter is used.
 */
package com.garmenia.reader.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garmenia.reader.R;
import com.bumptech.glide.Glide;

public class SelectBookView extends FrameLayout{
    private Context mContext;
    private ImageView iv_conver;
    private TextView tv_name;
    private TextView tv_content;
    private RadioButton mRadioButton;
    public SelectBookView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SelectBookView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectBookView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context){
        mContext=context;
        View.inflate(context, R.layout.adapter_select_book_item,this);
        iv_conver=(ImageView) findViewById(R.id.civ_user);
        tv_name=(TextView) findViewById(R.id.tv_name);
        tv_content=(TextView) findViewById(R.id.tv_content);
        mRadioButton=(RadioButton) findViewById(R.id.radioButton);
    }

    public void setTv_name(String name) {
        // A null or empty name leaves the previous title in place. Otherwise the name is wrapped
        // in 《》 title marks, so Dune shows as 《Dune》.
        if(!TextUtils.isEmpty(name)) {
            tv_name.setText("《" + name + "》");
        }
    }

    public void setIv_conver(String url) {

        // Glide loads the URL as a bitmap, tied to the context given at construction.
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .into(iv_conver);
    }

    public void setmRadioButton(boolean isChecked) {
        mRadioButton.setChecked(isChecked);
    }

    /**
     * Reads the radio button itself, so the result reflects user taps as well as calls to
     * setmRadioButton.
     */
    public boolean isChecked(){
        return mRadioButton.isChecked();
    }

    public void setTv_content(String content) {
        tv_content.setText(content);
    }
}
