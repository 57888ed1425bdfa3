/*
 * Shows a static about screen: onCreate inflates the layout, then sets the toolbar title, and
 * enterActivity lets any caller holding a Context open it.
 */
package com.garmenia.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garmenia.reader.R;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;

public class AboutActivity extends BaseCommonAcitivty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initTitleView() {
        // The fixed title is applied only when isShowToolBar reports that the toolbar is shown.
        if (isShowToolBar()){
            toolbar.setTitle("关于我们");
        }
    }

    @Override
    protected void click(View v) {

    }

    public static void enterActivity(Context mContext){
        // An explicit intent with no extras, since this screen needs no input.
        Intent intent = new Intent(mContext, AboutActivity.class);
        mContext.startActivity(intent);
    }
}
