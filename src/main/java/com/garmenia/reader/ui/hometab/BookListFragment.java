/*
 * Shows a paged list of nearby books with pull-to-refresh and automatic load-more. A refresh
 * resets the page to 1 and bumps a counter, and each request remembers that counter so a late
 * load-more answer from before a newer refresh is dropped. The query uses the map centre and
 * radius kept in NearBookFragment's static state once a fix exists, and otherwise the coordinates
 * last saved in preferences with a fixed radius. The fragment registers with EventBus in initView
 * and unregisters in onDestroy, and a refresh-request event reloads the first page.
 */
package com.garmenia.reader.ui.hometab;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.and.base.util.DensityUtil;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookListBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.RefreshLayout;
import com.garmenia.reader.abase.views.recycler.AutoLoadListView;
import com.garmenia.reader.adapter.BookListAdapter;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.utils.HttpUtils;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookListFragment extends BaseCommonFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RefreshLayout refreshLayout;
    private AutoLoadListView loadListView;
    private LinearLayout ll_empty;
    private ImageView iv_empty;
    private TextView tv_empty;
    private BookListAdapter adapter;
    /**
     * Next page to request: it is reset to 1 on refresh and advanced only after a non-empty page
     * arrives, so an empty or failed page is requested again on the next load-more.
     */
    private int mPage = 1;
    /**
     * Each request copies this value so its response can tell whether a newer refresh started
     * meanwhile.
     */
    private int mRefreshes = 0;// refreshes started so far

    @Override
    protected void initView() {
        // Events posted before this registration are not received; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        refreshLayout = (RefreshLayout) baseView.findViewById(R.id.refreshLayout);
        loadListView = (AutoLoadListView) baseView.findViewById(R.id.listView);
        loadListView.setDivider(getResources().getDrawable(R.drawable.divider_eeeeee));
        loadListView.setDividerHeight(DensityUtil.dipToPixels(getActivity(), 0.5f));
        ll_empty = (LinearLayout) baseView.findViewById(R.id.ll_empty);
        iv_empty = (ImageView)baseView.findViewById(R.id.iv_empty);
        tv_empty = (TextView)baseView.findViewById(R.id.tv_empty);
        adapter = new BookListAdapter(getActivity());
        adapter.isPersonal(false);
        loadListView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // The first load below is not started by a swipe, so the spinner is shown by hand; both
        // callbacks clear it because that load is a refresh.
        refreshLayout.setRefreshing(true);
        loadListView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                // Load-more keeps the current mPage and does not touch mRefreshes.
                getBookList(false);
            }
        });
        getBookList(true);
    }

    @Override
    protected void click(View view) {

    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_booklist;
    }

    /**
     * 获取附近的书籍列表
     */
    private void getBookList(final boolean isRefresh) {
        List<Param> list = new ArrayList<>();
        if (isRefresh) {
            mPage = 1;
            // Example: a load-more sent while mRefreshes was 1 keeps 1; a refresh then makes it 2,
            // so that load-more's response is ignored.
            mRefreshes++;
        }
        final int refreshes = mRefreshes;
        list.add(new Param("page", "" + mPage));
        // nowLatlng follows the camera and can be set before any fix, so the fix flag is also
        // required; the position sent is the map centre, not necessarily the device position.
        if (NearBookFragment.getCurrentPosition() != null && NearBookFragment.isIsLacation()) {
            LatLng position = NearBookFragment.getCurrentPosition();
            list.add(new Param("lng", "" + position.longitude));
            list.add(new Param("lat", "" + position.latitude));
            // Radius as NearBookFragment last computed it from the map scale, or 0 before any
            // camera change there.
            list.add(new Param("max_distance", "" + NearBookFragment.getMaxDistance()));
        }else{
            // Fallback to the last stored fix; the default is used if no fix was ever saved.
            list.add(new Param("lng", PreferenceUtils.getPrefString(getActivity(), "longitude", "")));
            list.add(new Param("lat", PreferenceUtils.getPrefString(getActivity(), "latitude", "")));
            // Without a fix a fixed 3000 is sent instead of the map-derived radius.
            list.add(new Param("max_distance", "" + 3000));
        }

        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/near/list", CommonHttpParams.getSortParams(list), new ResultCallback<ResultBean<List<BookListBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // The spinner or footer is cleared first on every path so neither is left showing
                // after a failure.
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadListView.setLoadComplete();
                }
                ToastUtil.toasts(getActivity(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<List<BookListBean>> response) {
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadListView.setLoadComplete();
                }
                // A load-more answered after a newer refresh began belongs to the old list.
                if (!isRefresh && refreshes != mRefreshes) {
                    // The indicator was already cleared above, so dropping the stale page leaves
                    // no loader running.
                    return;
                }
                if (response.getResult() == 1 && response.getData() != null) {
                    List<BookListBean> bookBeanList = response.getData();
                    if (bookBeanList != null && bookBeanList.size() > 0) {
                        if (ll_empty.getVisibility() == View.VISIBLE) {
                            ll_empty.setVisibility(View.GONE);
                        }
                        adapter.setDatas(isRefresh, bookBeanList);
                        // Only a non-empty page advances the page number.
                        mPage ++;
                    } else {
                        // An empty load-more leaves list and page unchanged; an empty refresh
                        // hands the empty list to the adapter and shows the empty view.
                        if (isRefresh) {
                            adapter.setDatas(isRefresh, bookBeanList);
                            if (ll_empty.getVisibility() != View.VISIBLE) {
                                ll_empty.setVisibility(View.VISIBLE);
                            }
                            tv_empty.setText("这附近没有任何书籍，换个位置试试");
                        }
                    }
                } else if (response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())) {
                    ToastUtil.toasts(getActivity(), response.getError().getMsg());
                } else {
                    ToastUtil.toasts(getActivity(), "获取数据失败");
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        getBookList(true);
    }

    /**
     * 处理UI操作
     */
    @Subscribe
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            case EventEmun.UI_EVENT_REFRESH_REQUEST_GET:
                // Only arg1 == 0 reloads; other values of the same event are ignored.
                if (msg.arg1 == 0) {
                    getBookList(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the bus no longer calls into a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
