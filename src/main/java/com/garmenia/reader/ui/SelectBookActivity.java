/*
 * Lets the user pick one book from another user's list and send an exchange request for it. userId
 * names whose books are listed and whom the request targets, and req_id is sent as pid; both come
 * from intent extras and default to 0. The book list pages like other lists: refresh resets mPage
 * to 1 and each non-empty page advances it. The finish button reads the adapter's checked row,
 * passes that book to requestExchange, and on success posts a reload event for the
 * received-request list and closes the activity.
 */
package com.garmenia.reader.ui;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.and.base.util.Logger;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookListBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.RefreshLayout;
import com.garmenia.reader.abase.views.recycler.AutoLoadListView;
import com.garmenia.reader.adapter.SelectBookAdapter;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.utils.HttpUtils;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class SelectBookActivity extends BaseCommonAcitivty implements SwipeRefreshLayout.OnRefreshListener {
    private Context mContext;
    private RefreshLayout refreshLayout;
    private AutoLoadListView loadListView;

    private LinearLayout ll_empty;
    private ImageView iv_empty;
    private TextView tv_empty;

    private ImageButton ib_back;
    private TextView tv_finish;

    private SelectBookAdapter adapter;
    /**
     * Next page to request, kept in step with the rows the adapter already holds.
     */
    private int mPage = 1;
    private int userId = 0;
    private int req_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_selectbook);
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getIntExtra("userId", 0);
            req_id = intent.getIntExtra("req_id", 0);
        }
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        loadListView = (AutoLoadListView) findViewById(R.id.listView);
        loadListView.setDivider(getResources().getDrawable(R.drawable.divider_eeeeee));
        loadListView.setDividerHeight(DensityUtil.dipToPixels(this, 0.5f));

        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        tv_empty = (TextView) findViewById(R.id.tv_empty);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_finish = (TextView) findViewById(R.id.tv_finish);

        adapter = new SelectBookAdapter(mContext);
        loadListView.setAdapter(adapter);

        loadListView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                getBookList(false);
            }
        });
        // The spinner is on for the first load and is cleared only by the refresh callbacks of
        // getBookList(true).
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
        ib_back.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        getBookList(true);
    }

    private void getBookList(final boolean isRefresh) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("user_id", "" + userId));

        if (isRefresh) {
            mPage = 1;
        }

        params.add(new Param("page", "" + mPage));
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/list/user", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<BookListBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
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
                    if (bookBeanList != null && bookBeanList.size() > 0) {
                        // The empty placeholder is hidden whenever a page has rows and shown, with
                        // its message, only when a refresh comes back empty; an empty load-more
                        // leaves both the rows and the placeholder as they were.
                        ll_empty.setVisibility(View.GONE);
                        adapter.setDatas(isRefresh, bookBeanList);
                        mPage++;
                    } else if (isRefresh) {
                        // Passing the empty list clears rows left from an earlier load before the
                        // placeholder shows.
                        adapter.setDatas(isRefresh, bookBeanList);
                        ll_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("对方没有任何书籍可交换");
                    }
                } else if (response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())) {
                    ToastUtil.toasts(mContext, response.getError().getMsg());
                } else {
                    ToastUtil.toasts(mContext, "获取数据失败");
                }
            }
        });

    }

    /**
     * Sends tuid as the listed user's id and pid as req_id, so when the intent had no req_id the
     * value 0 is sent.
     */
    private void requestExchange(BookListBean bean) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("tuid", "" + userId));
        params.add(new Param("book_id", "" + bean.getBook_id()));
        params.add(new Param("pid", "" + req_id));
        params.add(new Param("type", "1"));

        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/exchange/request", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.e(TAG, "请求失败:" + e.getLocalizedMessage());
                ToastUtil.toasts(mContext, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<Object> response) {
                // Counts as success only with result 1 and non-null data; result 1 with null data
                // and no error object shows nothing and keeps the screen open.
                if (response.getResult() == 1 && response.getData() != null) {
                    // Ask the received-requests list to reload
                    Message message = Message.obtain();
                    message.what = EventEmun.UI_EVENT_REFRESH_REQUEST_GET;
                    message.arg1 = -1; // not an agreement: the home list reloads only on arg1 0
                    EventBus.getDefault().post(message);

                    ToastUtil.toasts(mContext, "已发出请求交换");
                    // Closes the screen only after posting the event, so the received-request list
                    // reloads even though this activity is gone.
                    finish();
                } else if (response.getError() != null) {
                    Logger.e(TAG, "请求失败:" + response.getError().getMsg());
                    ToastUtil.toasts(mContext, response.getError().getMsg());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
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
            case R.id.tv_finish:
                // -1 means no row is checked; returning here keeps -1 from reaching beanList.get.
                int position = adapter.checkedPosition();
                if (position == -1) {
                    ToastUtil.toasts(mContext, "请先选择要交换的书籍");
                    return;
                }
                List<BookListBean> beanList = adapter.getAllData();
                // The checked position is used as an index into getAllData, so both must follow
                // the same row order.
                BookListBean book = beanList.get(position);
                requestExchange(book);
                break;

        }
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1 and replaces the rows and the placeholder state.
        getBookList(true);
    }
}
