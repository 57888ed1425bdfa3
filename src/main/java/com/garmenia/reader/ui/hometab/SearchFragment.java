/*
 * Runs a keyword search over books and users and shows the hits in a paged list. Each non-blank
 * edit of the search box starts a page-one search, pull-to-refresh repeats it for the latest
 * keyword, and reaching the list end asks for the next page. The two searches share the latest
 * trimmed text in keyword and the next page to request in mPage. getData posts both, stops the
 * matching progress indicator, drops answers for an outdated keyword, and then shows either the
 * empty view or the adapter's rows. The cancel button posts an EventBus message instead of
 * searching.
 */
package com.garmenia.reader.ui.hometab;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookListBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.SearchBean;
import com.garmenia.reader.abase.bean.SearchUserBean;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.RefreshLayout;
import com.garmenia.reader.abase.views.recycler.AutoLoadListView;
import com.garmenia.reader.adapter.SearchAdapter;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.utils.HttpUtils;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * Description:搜索页面
 */

public class SearchFragment extends BaseCommonFragment implements SwipeRefreshLayout.OnRefreshListener {


    //搜索框
    private EditText et_Search;
    private TextView tv_Cancel;
    private RefreshLayout refreshLayout;
    private AutoLoadListView loadListView;
    private LinearLayout ll_empty;
    private ImageView iv_empty;
    private TextView tv_empty;
    //从第一页开始
    private int mPage = 1;

    private SearchAdapter adapter;
    /**
     * Latest non-blank trimmed search text. It is read by pull-to-refresh and load-more, and it is
     * compared against each answer's keyword to discard stale results.
     */
    private String keyword = "";


    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initView() {
        et_Search = (EditText) baseView.findViewById(R.id.et_search);
        tv_Cancel = (TextView) baseView.findViewById(R.id.tv_Cancel);
        tv_Cancel.setOnClickListener(this);
        refreshLayout = (RefreshLayout) baseView.findViewById(R.id.refreshLayout);
        loadListView = (AutoLoadListView) baseView.findViewById(R.id.listView);
        loadListView.setDivider(getResources().getDrawable(R.drawable.divider_eeeeee));
        loadListView.setDividerHeight(DensityUtil.dipToPixels(getActivity(), 0.5f));
        ll_empty = (LinearLayout) baseView.findViewById(R.id.ll_empty);
        iv_empty = (ImageView) baseView.findViewById(R.id.iv_empty);
        tv_empty = (TextView) baseView.findViewById(R.id.tv_empty);
        adapter = new SearchAdapter(getActivity());
        loadListView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // Load-more searches the current keyword at the current mPage, which the last successful
        // page already advanced.
        loadListView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                getData(keyword, false);
            }
        });

        et_Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box or typing only spaces returns early, so the old results stay on
                // screen and keyword keeps its previous value.
                if (s == null || TextUtils.isEmpty(s.toString().trim())) {
                    return;
                } else {
                    keyword = s.toString().trim();
                    //马上获取数据
                    refreshLayout.setRefreshing(true);
                    // Every non-blank edit sends a request, so several can be in flight at once.
                    // Only the one whose keyword still matches is applied.
                    getData(keyword, true);
                }
            }
        });
    }

    /**
     * isRefresh chooses between restarting at page one with the swipe spinner and appending the
     * next page with the list's load-more state. Each path also decides which of the two
     * indicators gets stopped on every outcome.
     */
    private void getData(final String keywords, final boolean isRefresh) {
        // An empty keyword, for example a pull-to-refresh before anything was typed, only stops
        // the indicator that was started.
        if (TextUtils.isEmpty(keywords)) {
            if (isRefresh) {
                refreshLayout.setRefreshing(false);
            } else {
                loadListView.setLoadComplete();
            }
        } else {
            List<Param> params = new ArrayList<>();
            if (isRefresh) {
                // A refresh restarts paging. Load-more keeps mPage as the previous success left
                // it.
                mPage = 1;
            }
            params.add(new Param("page", mPage + ""));
            params.add(new Param("keywords", keywords));
            HttpUtils.postAsyn(HttpUrls.BaseUrl + "search/keyword", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<SearchBean>>() {
                @Override
                public void onError(Request request, Exception e) {
                    if (isRefresh) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        loadListView.setLoadComplete();
                    }
                    ToastUtil.toasts(getActivity(), e.getLocalizedMessage());
                }

                @Override
                public void onResponse(ResultBean<SearchBean> response) {
                    // The indicator is stopped before the staleness check, so a discarded answer
                    // still ends the spinner or the load-more state.
                    if (isRefresh) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        loadListView.setLoadComplete();
                    }
                    // An answer for a keyword the user has since changed is dropped.
                    if (!keywords.equals(keyword)) {
                        return;
                    }
                    // Only result 1 with a data body counts as success. Anything else shows a
                    // toast.
                    if (response.getResult() == 1 && response.getData() != null) {
                        SearchBean searchBean = response.getData();
                        List<BookListBean> bookListBeen = null;
                        List<SearchUserBean> searchUserBeen = null;
                        // Empty lists are turned into null, so the adapter gets null for a section
                        // without hits.
                        if (searchBean.getBook_list() != null && searchBean.getBook_list().size() > 0) {
                            bookListBeen = searchBean.getBook_list();
                        }
                        if (searchBean.getUser_list() != null && searchBean.getUser_list().size() > 0) {
                            searchUserBeen = searchBean.getUser_list();
                        }
                        // With no books and no users, a refresh hides the list and shows the empty
                        // message. A load-more changes nothing and does not advance mPage, so the
                        // next scroll asks for the same page again.
                        if (bookListBeen == null && searchUserBeen == null) {
                            if (isRefresh) {
                                if (loadListView.getVisibility() == View.VISIBLE)
                                    loadListView.setVisibility(View.INVISIBLE);
                                if (ll_empty.getVisibility() != View.VISIBLE)
                                    ll_empty.setVisibility(View.VISIBLE);
                                tv_empty.setText("没有搜索到任何结果");
                            }
                        } else {
                            if (ll_empty.getVisibility() == View.VISIBLE)
                                ll_empty.setVisibility(View.GONE);
                            if (loadListView.getVisibility() != View.VISIBLE)
                                loadListView.setVisibility(View.VISIBLE);
                            // The search key is passed to the adapter together with the rows.
                            adapter.setSearchKey(keywords);
                            adapter.setDatas(isRefresh, searchUserBeen, bookListBeen);
                            // Advanced only after rows are applied. For example, a refresh
                            // requests page 1 and sets mPage to 2, and the following load-more
                            // requests page 2 and leaves 3.
                            mPage++;
                        }
                    } else {
                        // The server's error message is preferred, with a generic failure text as
                        // the fallback.
                        if (response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())) {
                            ToastUtil.toasts(getActivity(), response.getError().getMsg());
                        } else {
                            ToastUtil.toasts(getActivity(), "获取数据失败");
                        }
                    }
                }
            });

        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.tv_Cancel:
                // Message.obtain takes the Message from Android's pool. Only its what field is
                // set, to SWITCH_HOME_TAB, before it is posted on the default EventBus.
                Message message = Message.obtain();
                message.what = EventEmun.SWITCH_HOME_TAB;
                EventBus.getDefault().post(message);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture repeats the search for the last accepted keyword from page one.
        getData(keyword, true);
    }
}
