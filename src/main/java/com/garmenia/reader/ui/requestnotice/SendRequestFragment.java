/*
 * Lists requests the user has sent, fetched page by page into the shared detail adapter with its
 * flag set to false. The first load, pull-to-refresh and a bus refresh event call sendRequestList
 * with isRefresh true, restarting at page 1. Scrolling to the bottom calls it with false to fetch
 * the next page. Its callback ends the matching spinner or footer, hands rows to the adapter,
 * advances mPage, and shows an empty view only when a refresh has no rows. Unlike
 * GetReuestFragment, it uses a different endpoint, adapter flag and empty text, and it does not
 * reset the notice count or badge.
 */
package com.garmenia.reader.ui.requestnotice;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.RequesBookBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.RefreshLayout;
import com.garmenia.reader.abase.views.recycler.AutoLoadListView;
import com.garmenia.reader.adapter.BookDetailAdapter;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.utils.HttpUtils;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SendRequestFragment extends BaseCommonFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RefreshLayout refreshLayout;
    private AutoLoadListView loadListView;
    private BookDetailAdapter adapter;

    private LinearLayout ll_empty;
    private ImageView iv_empty;
    private TextView tv_empty;
    /**
     * Next page to request. It is reset to 1 on refresh and raised only after a page that returned
     * rows.
     */
    private int mPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sendrequestnotice;
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy; handleUIEvent receives
        // UI_EVENT_REFRESH_REQUEST_SEND only while registered.
        EventBus.getDefault().register(this);

        refreshLayout = (RefreshLayout) baseView.findViewById(R.id.refreshLayout);
        loadListView = (AutoLoadListView) baseView.findViewById(R.id.listView);
        loadListView.setDivider(getResources().getDrawable(R.drawable.divider_eeeeee));
        // The divider is 0.5 dp high, converted to pixels for the screen density.
        loadListView.setDividerHeight(DensityUtil.dipToPixels(getActivity(), 0.5f));
        ll_empty = (LinearLayout) baseView.findViewById(R.id.ll_empty);
        iv_empty = (ImageView) baseView.findViewById(R.id.iv_empty);
        tv_empty = (TextView) baseView.findViewById(R.id.tv_empty);

        adapter = new BookDetailAdapter(getActivity());
        // false here versus true in GetReuestFragment is the only setup difference between the two
        // lists.
        adapter.isGetRequest(false);
        loadListView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        // The spinner is turned on for the first load, which is a refresh and turns it off in its
        // callback.
        refreshLayout.setRefreshing(true);
        loadListView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                sendRequestList(false);
            }
        });

        sendRequestList(true);
    }

    @Override
    protected void click(View v) {

    }

    @Override
    public void onRefresh() {
        sendRequestList(true);
    }

    /**
     * Fetches one page of sent requests. isRefresh controls the page reset, how the adapter takes
     * the rows and whether the spinner or the footer is stopped.
     */
    private void sendRequestList(final boolean isRefresh) {
        List<Param> params = new ArrayList<>();

        if (isRefresh) {
            mPage = 1;
        }
        params.add(new Param("page", "" + mPage));

        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/rquest/send_list", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<RequesBookBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // Stops the indicator this request started. mPage is unchanged, so the same page
                // is retried on the next load.
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadListView.setLoadComplete();
                }

                ToastUtil.toasts(getActivity(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<List<RequesBookBean>> response) {
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadListView.setLoadComplete();
                }

                if (response.getResult() == 1 && response.getData() != null) {
                    List<RequesBookBean> requesBookBeanList = response.getData();
                    // getData() was checked for null in the condition above, so size() can be
                    // called directly.
                    if (requesBookBeanList.size() > 0) {
                        if (ll_empty.getVisibility() == View.VISIBLE) {
                            ll_empty.setVisibility(View.GONE);
                        }

                        adapter.setDatas(isRefresh, requesBookBeanList);
                        // Example: rows on page 1 make mPage 2, so the next loadMore asks for page
                        // 2.
                        mPage++;
                    } else {
                        // An empty load-more page is ignored. An empty refresh passes the empty
                        // list to the adapter and shows the empty view with its text.
                        if (isRefresh) {
                            adapter.setDatas(isRefresh, requesBookBeanList);
                            if (ll_empty.getVisibility() != View.VISIBLE) {
                                ll_empty.setVisibility(View.VISIBLE);
                            }
                            tv_empty.setText("您没有发出任何请求");
                        }
                    }
                } else {
                    // Used when the result is not 1 or the data is null: the server's message is
                    // shown if it is non-empty, else a generic failure text.
                    if (response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())) {
                        ToastUtil.toasts(getActivity(), response.getError().getMsg());
                    } else {
                        ToastUtil.toasts(getActivity(), "获取数据失败");
                    }
                }
            }
        });
    }


    @Subscribe
    public void handleUIEvent(Message msg) {
        // Only this event reloads the list from page 1; any other message type is ignored.
        if (msg.what == EventEmun.UI_EVENT_REFRESH_REQUEST_SEND) {
            sendRequestList(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unregistering, refresh events are no longer delivered to the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
