/*
 * Lists requests the user has received, page by page, using the shared detail adapter with its
 * flag set to true. The first load, pull-to-refresh and a bus event all call getRequestList with
 * isRefresh true, which restarts at page 1. Scrolling to the bottom calls it with false to fetch
 * the next page. A refresh that returns rows also zeroes the stored notice count and posts a bus
 * message to clear the red-point badge. The fragment is registered on the bus from initView to
 * onDestroy.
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
import com.and.base.util.PreferenceUtils;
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

public class GetReuestFragment extends BaseCommonFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RefreshLayout refreshLayout;
    private AutoLoadListView loadListView;
    private BookDetailAdapter adapter;

    private LinearLayout ll_empty;
    private ImageView iv_empty;
    private TextView tv_empty;
    /**
     * Next page to request. It is 1 after a refresh and is raised only after a page that had rows.
     */
    private int mPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_getrequestnotice;
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy, so UI_EVENT_REFRESH_REQUEST_GET reaches
        // handleUIEvent while the view exists.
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
        // This list sets the flag to true; SendRequestFragment sets it to false on the same
        // adapter class.
        adapter.isGetRequest(true);
        loadListView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        // The spinner is turned on for the first load, whose refresh callback turns it off.
        refreshLayout.setRefreshing(true);
        loadListView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                getRequestList(false);
            }
        });

        getRequestList(true);
    }

    @Override
    protected void click(View v) {

    }

    @Override
    public void onRefresh() {
        getRequestList(true);
    }

    /**
     * Fetches one page of received requests. isRefresh controls the page reset, the badge reset,
     * how the adapter takes the rows and which indicator is stopped.
     */
    private void getRequestList(final boolean isRefresh) {
        List<Param> params = new ArrayList<>();

        if (isRefresh) {
            mPage = 1;
        }
        params.add(new Param("page", "" + mPage));

        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/rquest/get_list", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<RequesBookBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // Stops the indicator this request started. mPage is unchanged, so the same page
                // is requested again next time.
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
                    // getData() was checked for null just above, so size() can be called directly.
                    if (requesBookBeanList.size() > 0) {
                        if (ll_empty.getVisibility() == View.VISIBLE) {
                            ll_empty.setVisibility(View.GONE);
                        }

                        // Only a refresh that comes back with rows resets the stored count to 0
                        // and tells the badge to clear. A load-more, or an empty refresh, leaves
                        // both as they were.
                        if (isRefresh) {
                            PreferenceUtils.setPrefInt(getActivity(), "req_notify_num", 0);
                            Message req_msg = Message.obtain();
                            req_msg.what = EventEmun.UI_CLEAR_MESSAGE_EXCHNAGE_RED_POINT;
                            EventBus.getDefault().post(req_msg);
                        }
                        adapter.setDatas(isRefresh, requesBookBeanList);
                        // Example: rows on page 1 make mPage 2, so the next loadMore asks for page
                        // 2.
                        mPage++;
                    } else {
                        // An empty load-more page changes nothing. An empty refresh passes the
                        // empty list to the adapter and shows the empty view.
                        if (isRefresh) {
                            adapter.setDatas(isRefresh, requesBookBeanList);
                            if (ll_empty.getVisibility() != View.VISIBLE) {
                                ll_empty.setVisibility(View.VISIBLE);
                            }
                            tv_empty.setText("您没有收到任何请求");
                        }
                    }
                } else {
                    // Used when the result is not 1 or the data is null: the server's message is
                    // toasted if present, otherwise a generic failure text.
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
        if (msg.what == EventEmun.UI_EVENT_REFRESH_REQUEST_GET) {
            getRequestList(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unregistering, refresh events are no longer sent to the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
