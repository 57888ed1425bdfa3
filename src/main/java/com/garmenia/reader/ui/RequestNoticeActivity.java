/*
 * Hosts two request-list fragments in a ViewPager switched by a two-button radio group, and keeps
 * both in step: a button click moves the pager, and a page change checks the matching button and
 * swaps the text colors. The fragments are built once in initView, at indexes 0 and 1, and
 * FraAdapter serves them to the pager. When the activity is reused through a new intent, it posts
 * two EventBus Messages so that listeners for the get and send request events reload their lists.
 */
package com.garmenia.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garmenia.reader.R;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.ui.requestnotice.GetReuestFragment;
import com.garmenia.reader.ui.requestnotice.SendRequestFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RequestNoticeActivity extends BaseCommonAcitivty {
    private ImageButton ib_back;
    private RadioGroup rg_tab;
    private RadioButton rb_getRequest;
    private RadioButton rb_sendRequest;
    private ViewPager vp_Container;
    /**
     * Order matters: index 0 is the get-request fragment and index 1 the send-request fragment,
     * matching setCurrentItem(0/1) in click and the cases in onPageSelected.
     */
    private List<BaseCommonFragment> fragments = new ArrayList<>();
    private GetReuestFragment getRequestFragment;
    private SendRequestFragment sendRequestFragment;
    private FraAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_reuestnotice);
        initTitleView();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Ask both request lists to reload
        Message message = Message.obtain();
        message.what = EventEmun.UI_EVENT_REFRESH_REQUEST_GET;
        message.arg1 = -1; // not an agreement: the home list reloads only on arg1 0
        EventBus.getDefault().post(message);
        // Message.obtain returns a cleared message, so arg1 stays 0 on this one.
        Message sentListMessage = Message.obtain();
        sentListMessage.what = EventEmun.UI_EVENT_REFRESH_REQUEST_SEND;
        EventBus.getDefault().post(sentListMessage);
    }

    @Override
    protected void initView() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        rb_getRequest = (RadioButton) findViewById(R.id.rb_getRequest);
        rb_sendRequest = (RadioButton) findViewById(R.id.rb_sendRequest);
        vp_Container = (ViewPager) findViewById(R.id.vp_contains);
        ib_back.setOnClickListener(this);
        rb_getRequest.setOnClickListener(this);
        rb_sendRequest.setOnClickListener(this);

        getRequestFragment = new GetReuestFragment();
        sendRequestFragment = new SendRequestFragment();
        fragments.add(getRequestFragment);
        fragments.add(sendRequestFragment);
        adapter = new FraAdapter(getSupportFragmentManager(), fragments);
        vp_Container.setAdapter(adapter);
        vp_Container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case sets the color of both buttons, so the selected tab ends white and the
                // other topic_color whatever the previous state, including after a swipe rather
                // than a click.
                switch (position) {
                    case 0:
                        rg_tab.clearCheck();
                        rg_tab.check(R.id.rb_getRequest);
                        rb_getRequest.setTextColor(getResources().getColor(R.color.white));
                        rb_sendRequest.setTextColor(getResources().getColor(R.color.topic_color));
                        break;
                    case 1:
                        rg_tab.clearCheck();
                        rg_tab.check(R.id.rb_sendRequest);
                        rb_getRequest.setTextColor(getResources().getColor(R.color.topic_color));
                        rb_sendRequest.setTextColor(getResources().getColor(R.color.white));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.rb_getRequest:
                // When the page actually changes, onPageSelected then updates the check state and
                // colors; selecting the page already shown fires no callback.
                vp_Container.setCurrentItem(0);
                break;
            case R.id.rb_sendRequest:
                vp_Container.setCurrentItem(1);
                break;
        }
    }

    /**
     * Copies the given fragments into its own list, so later changes to the activity's list do not
     * reach the pager; getItem hands back the same instances each time.
     */
    private static class FraAdapter extends FragmentPagerAdapter {
        private List<BaseCommonFragment> fragments = new ArrayList<>();

        /**
         * Leaves the list empty, so a pager using this constructor shows no pages.
         */
        public FraAdapter(FragmentManager fm) {
            super(fm);
        }

        public FraAdapter(FragmentManager fm, List<BaseCommonFragment> fragments) {
            super(fm);
            this.fragments.clear();
            this.fragments.addAll(fragments);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
