/*
 * Shows the user's share history as a paged list; each server page holds year groups, and each
 * group holds its books. loadData fetches a page by number only. A refresh restarts at page 1 and
 * clears the adapter before adding the groups, while a load-more appends the groups of the next
 * page. The callback stops whichever indicator the request started, advances mPage only for a page
 * that has groups, shows an empty view when a refresh comes back empty, and otherwise toasts the
 * error. Nothing here listens on the event bus, so the list changes only on the first load, a pull
 * or a scroll.
 */
package com.garmenia.reader.ui.mybook;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.base.util.ToastUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.ShareHistoryBean;
import com.garmenia.reader.abase.bean.ShareHistoryBookBean;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.RefreshLayout;
import com.garmenia.reader.abase.views.recycler.AutoLoadListView;
import com.garmenia.reader.adapter.ShareHistoryAdapter;
import com.garmenia.reader.utils.HttpUtils;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ShareHistoryFragment extends BaseCommonFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout rl_container;
    private RefreshLayout refreshLayout;
    private AutoLoadListView loadListView;
    private ShareHistoryAdapter adapter;
    private LinearLayout ll_empty;
    private ImageView iv_empty;
    private TextView tv_empty;

    private List<ShareHistoryBookBean> list = new ArrayList<>();
    /**
     * Next page to request. It is reset to 1 by a refresh and raised only after a page that
     * contained groups.
     */
    private int mPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_share_history;
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initView() {
        rl_container = (RelativeLayout) baseView.findViewById(R.id.rl_bg);
        refreshLayout = (RefreshLayout) baseView.findViewById(R.id.refreshLayout);
        loadListView = (AutoLoadListView) baseView.findViewById(R.id.listView);
        ll_empty = (LinearLayout) baseView.findViewById(R.id.ll_empty);
        iv_empty = (ImageView) baseView.findViewById(R.id.iv_empty);
        tv_empty = (TextView) baseView.findViewById(R.id.tv_empty);

        adapter = new ShareHistoryAdapter(getActivity());

        loadListView.setDivider(null);
        loadListView.setDividerHeight(0);
        loadListView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        // The spinner is turned on for the first load, which runs as a refresh and so turns the
        // spinner off in its callback.
        refreshLayout.setRefreshing(true);
        loadData(true);

        loadListView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                loadData(false);
            }
        });
    }

    /**
     * Sends only a page number and no user id. isRefresh decides three things: the page reset,
     * whether the adapter is cleared first, and which indicator is stopped.
     */
    private void loadData(final boolean isRefresh) {
        List<Param> params = new ArrayList<>();

        if (isRefresh) {
            mPage = 1;
        }
        params.add(new Param("page", "" + mPage));

        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/share_history", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<ShareHistoryBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // Stops the indicator this request started; the rows and mPage are left unchanged.
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadListView.setLoadComplete();
                }

                ToastUtil.toasts(getActivity(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<List<ShareHistoryBean>> response) {
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadListView.setLoadComplete();
                }

                if (response.getResult() == 1 && response.getData() != null) {
                    List<ShareHistoryBean> shareHisList = response.getData();
                    if (shareHisList != null && shareHisList.size() > 0) {
                        if (ll_empty.getVisibility() == View.VISIBLE) {
                            ll_empty.setVisibility(View.GONE);
                        }

                        // The adapter is cleared only on refresh, so the groups from a load-more
                        // page are added after the rows already shown.
                        if (isRefresh) {
                            adapter.clearData();
                        }

                        // Each year group is passed with false so that it is added to the current
                        // rows. For example, a page holding groups for two years makes two calls,
                        // each with that year and its books.
                        for (int i = 0; i < shareHisList.size(); i++) {
                            adapter.setDatas(false, shareHisList.get(i).getYear(), shareHisList.get(i).getBooks());
                        }
                        // Example: after a refresh with groups, mPage is 2 and the next loadMore
                        // asks for page 2.
                        mPage++;
                    } else {
                        // An empty refresh clears the rows and shows the empty view. An empty
                        // load-more page changes nothing.
                        if (isRefresh) {
                            adapter.clearData();
                            // The adapter is told to redraw after clearData so the old rows
                            // disappear from the screen.
                            adapter.notifyDataSetChanged();
                            if (ll_empty.getVisibility() != View.VISIBLE) {
                                ll_empty.setVisibility(View.VISIBLE);
                            }
                            tv_empty.setText("您没有共享过任何书籍哦");
                        }
                    }
                } else {
                    // Used when the result is not 1 or the data is null: the server's message is
                    // shown if present, else a generic failure text, and the list is left
                    // unchanged.
                    if (response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())) {
                        ToastUtil.toasts(getActivity(), response.getError().getMsg());
                    } else {
                        ToastUtil.toasts(getActivity(), "获取数据失败");
                    }
                }
            }
        });
    }

    /**
     * No view in this fragment is wired to a click listener, so there is nothing to handle.
     */
    @Override
    protected void click(View v) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 1.
        loadData(true);
    }
}
