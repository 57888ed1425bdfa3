/*
 * Shows one user's profile header (avatar, nickname, signature) above a paged list of that user's
 * books, loaded from two separate endpoints. The user id comes from the launching intent and is
 * sent with both requests; getUserInfo fills the header and keeps the result in userBean, which
 * the avatar click later needs to open the gallery. getBookList pages through mPage: a refresh
 * resets it to 1 and each non-empty page advances it. The first load, pull-to-refresh and a new
 * intent carrying user_id all fire the same pair of requests, and only the book request clears the
 * refresh spinner.
 */
package com.garmenia.reader.ui;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.and.base.util.Logger;
import com.and.base.util.ToastUtil;
import com.and.base.view.CircleImageView;
import com.and.base.view.gallery.AnimationRect;
import com.and.base.view.gallery.GalleryAnimationActivity;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookListBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.abase.utils.ImageLoadOptions;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.RefreshLayout;
import com.garmenia.reader.abase.views.recycler.AutoLoadListView;
import com.garmenia.reader.adapter.BookListAdapter;
import com.garmenia.reader.sqlite.SQLiteDBService;
import com.garmenia.reader.utils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class PersonHomeActivity extends BaseCommonAcitivty implements SwipeRefreshLayout.OnRefreshListener {
    private Context mContext;
    private RefreshLayout refreshLayout;
    private AutoLoadListView loadListView;

    private LinearLayout ll_empty;
    private ImageView iv_empty;
    private TextView tv_empty;

    private View headView;
    //Head
    private CircleImageView civ_head;
    private TextView tv_nick;
    private TextView tv_mark;
    private ImageButton ib_back;

    private BookListAdapter adapter;
    private RelativeLayout rl_container;

    private UserBean userBean;
    /**
     * Next page to ask for: reset to 1 on refresh and advanced only after a page that returned
     * rows.
     */
    private int mPage = 1;

    /**
     * Stays 0 when the intent carries no user_id, and 0 is then sent as the id.
     */
    private int user_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_personhome);
        Intent intent = getIntent();
        if (intent != null) {
            user_id = intent.getIntExtra("user_id", 0);
        }
        mContext = this;
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        loadListView = (AutoLoadListView) findViewById(R.id.listView);
        loadListView.setDivider(getResources().getDrawable(R.color.common_divider));
        loadListView.setDividerHeight(DensityUtil.dipToPixels(this, 0.5f));

        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        tv_empty = (TextView) findViewById(R.id.tv_empty);

        // The header is a separate layout added to the list, so its views, ib_back included, are
        // found on headView rather than on the activity.
        headView = LayoutInflater.from(this).inflate(R.layout.head_personhome, null);
        // Must run before ib_back gets its listener below, since ib_back is only assigned in
        // initHeadView.
        initHeadView();
        adapter = new BookListAdapter(this);
        adapter.isPersonal(true);
        loadListView.setAdapter(adapter);
        loadListView.addHeaderView(headView);

        refreshLayout.setOnRefreshListener(this);
        // The spinner is shown for the first load and is turned off only by the getBookList(true)
        // callbacks, not by getUserInfo.
        refreshLayout.setRefreshing(true);

        ib_back.setOnClickListener(this);
        loadListView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                getBookList(false);
            }
        });
        // Both requests run at once with no ordering between them, so the list can fill before or
        // after the header.
        getUserInfo();
        getBookList(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Unlike onCreate, a missing extra here reads as -1. Then the current user is kept, no
            // reload is started and the spinner stays off.
            int newUserId = intent.getIntExtra("user_id", -1);
            if (newUserId != -1) {
                user_id = newUserId;
                refreshLayout.setRefreshing(true);
                getUserInfo();
                getBookList(true);
            }
        }
    }

    public void getUserInfo() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("user_id", "" + user_id));
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "users/simple_info", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<UserBean>>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.e(TAG, "获取个人信息失败:" + e.getLocalizedMessage());
                ToastUtil.toasts(mContext, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<UserBean> response) {
                // Success needs result 1 and non-null data; any other reply without an error
                // object is dropped with no message.
                if (response.getResult() == 1 && response.getData() != null) {
                    userBean = response.getData();
                    SQLiteDBService.getInstence().updateSMessageUser(userBean);
                    // An empty avatar URL leaves whatever image civ_head already shows.
                    if (!TextUtils.isEmpty(userBean.getSmall_avatar())) {
                        ImageLoader.getInstance().displayImage(userBean.getSmall_avatar(), civ_head, ImageLoadOptions.getInstance().getAvatarOption());
                    }

                    String mnick = userBean.getNick();
                    // An empty nickname leaves the text view unchanged rather than clearing it.
                    if (!TextUtils.isEmpty(mnick)) {
                        tv_nick.setText(mnick);
                    }
                    String mMark = userBean.getSignature();
                    // A signature of only spaces, such as "   ", trims to empty and gets the
                    // default remark instead.
                    if (!TextUtils.isEmpty(mMark) && !TextUtils.isEmpty(mMark.trim())) {
                        tv_mark.setText(mMark);
                    } else {
                        tv_mark.setText(getString(R.string.default_remark));
                    }
                } else if (response.getError() != null) {
                    Logger.e(TAG, "获取个人信息失败:" + response.getError().getMsg());
                    ToastUtil.toasts(mContext, response.getError().getMsg());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * isRefresh picks both the page (1 on refresh, else mPage) and which loading indicator the
     * callbacks clear.
     */
    private void getBookList(final boolean isRefresh) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("user_id", "" + user_id));

        if (isRefresh) {
            mPage = 1;
        }

        params.add(new Param("page", "" + mPage));
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/list/user", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<BookListBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // mPage is not changed on error, so the next load-more asks for the same page
                // again.
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadListView.setLoadComplete();
                }
                ToastUtil.toasts(mContext, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<List<BookListBean>> response) {
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadListView.setLoadComplete();
                }
                if (response.getResult() == 1 && response.getData() != null) {
                    List<BookListBean> bookBeanList = response.getData();
                    // Example: a refresh that returns 10 books replaces the rows and sets mPage to
                    // 2; a later load-more that returns none changes nothing and leaves mPage at
                    // 2.
                    if (bookBeanList != null && bookBeanList.size() > 0) {
                        adapter.setDatas(isRefresh, bookBeanList);
                        mPage++;
                    } else if (isRefresh) {
                        // Only a refresh passes the empty list on, which clears rows left from
                        // before; an empty load-more keeps the existing rows.
                        adapter.setDatas(isRefresh, bookBeanList);
                    }
                } else if (response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())) {
                    ToastUtil.toasts(mContext, response.getError().getMsg());
                } else {
                    ToastUtil.toasts(mContext, "获取数据失败");
                }
            }
        });

    }

    private void initHeadView() {
        civ_head = (CircleImageView) headView.findViewById(R.id.civ_head);
        civ_head.setOnClickListener(this);
        tv_nick = (TextView) headView.findViewById(R.id.tv_nick);
        tv_mark = (TextView) headView.findViewById(R.id.tv_remark);
        ib_back = (ImageButton) headView.findViewById(R.id.ib_back);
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
            case R.id.civ_head:
                // Does nothing until getUserInfo has stored a user with an avatar; the gallery
                // then opens on that one URL at index 0, animating from the avatar's on-screen
                // rectangle.
                if (userBean != null && !TextUtils.isEmpty(userBean.getSmall_avatar())) {
                    String headUrl = userBean.getSmall_avatar();
                    ArrayList<AnimationRect> animationRectArrayList = new ArrayList<>();
                    ArrayList<String> largePics = new ArrayList<>();
                    largePics.add(headUrl);
                    AnimationRect rect = AnimationRect.buildFromImageView(mContext, civ_head);
                    animationRectArrayList.add(rect);
                    Intent intent = GalleryAnimationActivity.newIntent(mContext, largePics, animationRectArrayList, 0);
                    startActivity(intent);
                }
                break;

        }
    }

    @Override
    public void onRefresh() {
        getUserInfo();
        getBookList(true);
    }
}
