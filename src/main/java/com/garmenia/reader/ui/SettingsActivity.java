/*
 * Shows the settings screen as a list of four labelled rows handed to SettingsListAdapter. The
 * activity itself handles no clicks, so what a row does is left to the adapter.
 */
package com.garmenia.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garmenia.reader.R;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.adapter.SettingsListAdapter;

import java.util.Arrays;

/**
 * Settings list; row 0 clears the cache (see SettingsListAdapter).
 */
public class SettingsActivity extends BaseCommonAcitivty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        ListView lv_settings = (ListView) findViewById(R.id.lv_settings);
        // The order of these labels fixes each row's position, and the adapter acts on rows by
        // position.
        lv_settings.setAdapter(new SettingsListAdapter(this, Arrays.asList("清除缓存", "消息通知", "修改密码", "关于我们")));
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("设置");
        }
    }

    @Override
    protected void click(View v) {

    }
}
