/*
 * Hosts two pages, the book manager and the share history, in a ViewPager kept in step with a
 * two-button RadioGroup. onCreate hides the toolbar, inflates the layout, then initView wires the
 * views. A tap on a button turns the pager, and a page change checks the matching button, so
 * either control drives the other. The back button finishes the activity.
 */
package com.garmenia.reader.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.garmenia.reader.R;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.ui.mybook.BookManagerFragment;
import com.garmenia.reader.ui.mybook.ShareHistoryFragment;

/**
 * My books: own books and share history, two pages under two tabs.
 */
public class MyBookActivity extends BaseCommonAcitivty {
    private RadioGroup rg_tab;
    private ViewPager vp_Container;
    /**
     * The index in this array is the page position: 0 is the book list and 1 the share history.
     * These match the buttons checked in onPageSelected and the items chosen in click.
     */
    private final BaseCommonFragment[] fragments = {new BookManagerFragment(), new ShareHistoryFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setContentView(R.layout.activity_mybook);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        vp_Container = (ViewPager) findViewById(R.id.vp_contains);
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.rb_myBook).setOnClickListener(this);
        findViewById(R.id.rb_shareHistory).setOnClickListener(this);
        vp_Container.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        vp_Container.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only two pages exist, so any position other than 0 maps to the share history
                // button; a third page would need its own branch here.
                rg_tab.check(position == 0 ? R.id.rb_myBook : R.id.rb_shareHistory);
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
            case R.id.rb_myBook:
                // Turning the pager also fires onPageSelected, which checks this same button, so
                // the two controls stay consistent.
                vp_Container.setCurrentItem(0);
                break;
            case R.id.rb_shareHistory:
                vp_Container.setCurrentItem(1);
                break;
        }
    }
}
