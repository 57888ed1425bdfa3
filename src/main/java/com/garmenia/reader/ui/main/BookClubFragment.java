/*
 * Shows a paged list from infos/list for the current user, with pull-to-refresh and load-more at
 * the end of the list. Both gestures call loadData: a refresh restarts at page 1 and replaces the
 * adapter's items, and a load-more asks for mPage and appends. mPage advances only after a
 * non-empty page arrives. mRefreshes lets a load-more reply that arrives after a newer refresh be
 * dropped. An empty refresh shows ll_empty with a message.
 */
package com.garmenia.reader.ui.main;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookClubBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.RefreshLayout;
import com.garmenia.reader.abase.views.recycler.AutoLoadListView;
import com.garmenia.reader.adapter.BookClubAdapter;
import com.garmenia.reader.utils.HttpUtils;
import com.garmenia.xmpp.bean.SimpleMessage;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class BookClubFragment extends BaseCommonFragment {
    private RefreshLayout refreshLayout;
    private AutoLoadListView listView;
    private List<SimpleMessage> list = new ArrayList<>();
    private BookClubAdapter adapter;
    private LinearLayout ll_empty;
    private TextView tv_empty;
    /**
     * The next page to request. Each refresh resets it to 1, and it is incremented only when a
     * page returns at least one item, so after an empty page the same number is asked for again.
     */
    private int mPage = 1;
    private int mRefreshes = 0;// refreshes started so far

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadData(true);
        }
    };

    @Override
    protected void initView() {
        if (showTitleBar()) {
            titleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE);
            titleBarView.setTitleText("书友会");
        }
        refreshLayout = (RefreshLayout) baseView.findViewById(R.id.refreshLayout);
        listView = (AutoLoadListView) baseView.findViewById(R.id.listView);
        ll_empty = (LinearLayout) baseView.findViewById(R.id.ll_empty);
        tv_empty = (TextView) baseView.findViewById(R.id.tv_empty);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        listView.setDivider(getResources().getDrawable(R.color.common_bg_color_f9f8ed));
        listView.setDividerHeight(DensityUtil.dipToPixels(getActivity(), 10.0F));
        listView.setSelector(R.drawable.selector_cell_bg);
        listView.setPadding(0, 0, 0, 0);
        listView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {

            @Override
            public void loadMore() {
                loadData(false);
            }
        });

        adapter = new BookClubAdapter(getActivity());
        listView.setAdapter(adapter);

        // loadData does not turn on the spinner itself, so the first load turns it on here,
        // matching the state that onResponse and onError later clear.
        refreshLayout.setRefreshing(true);
        loadData(true);
    }

    private void loadData(final boolean isRefresh) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("user_id", MyApplication.getApplication().getUid()));
        if (isRefresh) {
            mPage = 1;
            mRefreshes++;
        }
        // Captures the refresh count at send time. For example, a load-more for page 3 is sent
        // with count 1, then a refresh raises the count to 2, so the late page-3 reply is
        // discarded instead of being appended to the new first page.
        final int refreshes = mRefreshes;
        params.add(new Param("page", "" + mPage));
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "infos/list", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<BookClubBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // Whichever indicator this request started is stopped, on error as on success, so
                // the list can load again.
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    listView.setLoadComplete();
                }
                ToastUtil.toasts(getActivity(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(final ResultBean<List<BookClubBean>> response) {
                // The indicator is cleared before the stale check below, so even a discarded reply
                // leaves the list ready for the next load-more.
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    listView.setLoadComplete();
                }
                // A load-more answered after a newer refresh began belongs to the old list.
                if (!isRefresh && refreshes != mRefreshes) {
                    return;
                }
                if (response.getResult() == 1 && response.getData() != null) {
                    List<BookClubBean> bookclubList = response.getData();
                    if (bookclubList != null && bookclubList.size() > 0) {
                        if (ll_empty.getVisibility() == View.VISIBLE) {
                            ll_empty.setVisibility(View.GONE);
                        }
                        // setDatas replaces the items when isRefresh is true and appends them when
                        // it is false; mPage then moves on, for example from 1 to 2 after the
                        // first page.
                        adapter.setDatas(isRefresh, bookclubList);
                        mPage++;
                    } else {
                        // An empty load-more changes nothing; an empty refresh clears the list
                        // through setDatas and shows the empty view with its message.
                        if (isRefresh) {
                            adapter.setDatas(isRefresh, bookclubList);
                            if (ll_empty.getVisibility()!=View.VISIBLE) {
                                ll_empty.setVisibility(View.VISIBLE);

                            }
                            tv_empty.setText("当前没有任何内容");
                        }
                    }
                } else {
                    // Falls back to a fixed toast when the server gives no error message.
                    if (response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())) {
                        ToastUtil.toasts(getActivity(), response.getError().getMsg());
                    } else {
                        ToastUtil.toasts(getActivity(), "获取数据失败");
                    }

                }
            }
        });


    }

    @Override
    protected void click(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookclub;
    }

}
