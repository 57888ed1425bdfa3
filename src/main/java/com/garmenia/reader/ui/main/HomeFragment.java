/*
 * Hosts three child pages (near books, book list and search) in one frame and switches between
 * them by hiding and showing, so each page keeps its state once added. Only the first page is
 * added at start; the others are added the first time they are chosen. click picks the target
 * index, swaps pages and restyles the header through changeView. preIndex remembers the tab open
 * before search, and a SWITCH_HOME_TAB event returns to it by clicking that tab. The EventBus
 * registration made in initView is removed in onDestroy.
 */
package com.garmenia.reader.ui.main;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmenia.reader.R;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.ui.hometab.BookListFragment;
import com.garmenia.reader.ui.hometab.NearBookFragment;
import com.garmenia.reader.ui.hometab.SearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseCommonFragment {
    private RelativeLayout rl_toobar;
    private TextView tv_title, tv_nearBook, tv_bookList;
    private ImageButton ib_search;
    private LinearLayout ll_tab;
    private FrameLayout frameLayout;

    private NearBookFragment nearBookFragment;
    private BookListFragment bookListFragment;
    private SearchFragment searchFragment;
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * index is the page the last click asked for, currentTabIndex is the page showing, and
     * preIndex is the tab (0 or 1) left when search opened; all are positions in fragments.
     */
    private int index = 0, currentTabIndex = 0, preIndex = 0;

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        rl_toobar = (RelativeLayout) baseView.findViewById(R.id.rl_toolbar);
        tv_title = (TextView) baseView.findViewById(R.id.tv_title);
        ib_search = (ImageButton) baseView.findViewById(R.id.ib_search);
        frameLayout = (FrameLayout) baseView.findViewById(R.id.layout_frame);
        ll_tab = (LinearLayout) baseView.findViewById(R.id.ll_tab);
        tv_nearBook = (TextView) baseView.findViewById(R.id.tv_nearBook);
        tv_bookList = (TextView) baseView.findViewById(R.id.tv_bookList);
        tv_nearBook.setOnClickListener(this);
        tv_bookList.setOnClickListener(this);
        ib_search.setOnClickListener(this);

        nearBookFragment = new NearBookFragment();
        bookListFragment = new BookListFragment();
        searchFragment = new SearchFragment();
        // The order here defines the indices used everywhere else: 0 is near books, 1 is the book
        // list, 2 is search.
        fragments.add(nearBookFragment);
        fragments.add(bookListFragment);
        fragments.add(searchFragment);
        FragmentManager fragManager = getChildFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        // Only page 0 is added now; changeView(0) then sets the header for it, with the near-books
        // tab highlighted.
        transaction.add(R.id.layout_frame, fragments.get(0), "nearBookFragment").commit();
        changeView(0);

    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.ib_search:
                index = 2;
                break;
            case R.id.tv_nearBook:
                index = 0;
                break;
            case R.id.tv_bookList:
                index = 1;
                break;
        }
        // Clicking the tab already shown skips the transaction. A page not yet added is added
        // before being shown and is later hidden, not removed. commitAllowingStateLoss lets the
        // switch proceed even after the state has been saved.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getChildFragmentManager().beginTransaction();
            trx.hide(fragments.get(currentTabIndex));
            if (!fragments.get(index).isAdded()) {
                trx.add(R.id.layout_frame, fragments.get(index));
            }
            trx.show(fragments.get(index)).commitAllowingStateLoss();
        }

        changeView(index);
        // Only entering search records the previous tab; for example, tapping search from tab 1
        // sets preIndex to 1 and currentTabIndex to 2.
        if (index == 2) {
            preIndex = currentTabIndex;
        }
        currentTabIndex = index;
    }

    /**
     * Tabs 0 and 1 show the toolbar and tab bar and move the highlight drawable; search hides both
     * and leaves the highlight as it was.
     */
    private void changeView(int index) {
        switch (index) {
            case 0:
                rl_toobar.setVisibility(View.VISIBLE);
                ll_tab.setVisibility(View.VISIBLE);
                tv_nearBook.setBackgroundResource(R.drawable.shape_theme_corner_big);
                tv_bookList.setBackgroundDrawable(null);
                break;
            case 1:
                rl_toobar.setVisibility(View.VISIBLE);
                ll_tab.setVisibility(View.VISIBLE);
                tv_bookList.setBackgroundResource(R.drawable.shape_theme_corner_big);
                tv_nearBook.setBackgroundDrawable(null);
                break;
            case 2:
                rl_toobar.setVisibility(View.GONE);
                ll_tab.setVisibility(View.GONE);
                break;
        }

    }


    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Subscribe
    public void handleUIEvent(Message message) {
        switch (message.what) {
            // search page cancelled: return to the tab shown before it
            case EventEmun.SWITCH_HOME_TAB:
                // performClick runs click with that tab's id, so the usual switch hides search and
                // shows the earlier page; in the example above, preIndex 1 brings back the book
                // list.
                if (preIndex == 0) {
                    tv_nearBook.performClick();
                } else if (preIndex == 1) {
                    tv_bookList.performClick();
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, so no further event reaches handleUIEvent once
        // this fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
