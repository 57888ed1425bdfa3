/*
 * Shows the signed-in user's own books as a paged list, fetched from the server by user id and
 * page number. Pull-to-refresh restarts at page 1, and scrolling to the bottom fetches the next
 * page. Both paths go through getBookList, whose callback stops the matching indicator, fills the
 * adapter, advances mPage and shows an empty view when a refresh returns no rows. Tapping the add
 * row opens AddBookActivity. Bus events for added or modified books trigger a new refresh, so the
 * fragment stays registered on the bus from initView until onDestroy.
 */
package com.garmenia.reader.ui.mybook;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.base.util.ToastUtil;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookListBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.RefreshLayout;
import com.garmenia.reader.abase.views.recycler.AutoLoadListView;
import com.garmenia.reader.adapter.BookManagerAdapter;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.ui.AddBookActivity;
import com.garmenia.reader.utils.HttpUtils;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookManagerFragment extends BaseCommonFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout rl_container;
    private RefreshLayout refreshLayout;
    private AutoLoadListView loadListView;
    private BookManagerAdapter adapter;
    private LinearLayout ll_empty;
    private ImageView iv_empty;
    private TextView tv_empty;
    private LinearLayout ll_addBook;//添加图书

    /**
     * Next page to request. It is reset to 1 by every refresh and advanced only when a page comes
     * back with rows, so a failed or empty load-more asks for the same page again.
     */
    private int mPage = 1;
    private int mRefreshes = 0;// refreshes started so far

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_manager;
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initView() {
        // Registration here is paired with the unregister in onDestroy; handleUIEvent only
        // receives messages while registered.
        EventBus.getDefault().register(this);

        rl_container = (RelativeLayout) baseView.findViewById(R.id.rl_bg);
        refreshLayout = (RefreshLayout) baseView.findViewById(R.id.refreshLayout);
        loadListView = (AutoLoadListView) baseView.findViewById(R.id.listView);
        ll_empty = (LinearLayout) baseView.findViewById(R.id.ll_empty);
        iv_empty = (ImageView) baseView.findViewById(R.id.iv_empty);
        tv_empty = (TextView) baseView.findViewById(R.id.tv_empty);

        ll_addBook = (LinearLayout) baseView.findViewById(R.id.ll_add);
        // The fragment itself is the listener, and the taps are handled in click.
        ll_addBook.setOnClickListener(this);

        adapter = new BookManagerAdapter(getActivity());
        loadListView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        // The spinner is turned on for the first load below; that load is a refresh, so its
        // callback turns the spinner off again.
        refreshLayout.setRefreshing(true);
        loadListView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                getBookList(false);
            }
        });

        getBookList(true);
    }

    /**
     * Fetches one page of the user's books. isRefresh decides whether the page restarts at 1 and
     * which indicator is stopped when the answer arrives: the refresh spinner or the list footer.
     */
    private void getBookList(final boolean isRefresh) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("user_id", MyApplication.getApplication().getUid()));

        if (isRefresh) {
            mPage = 1;
            // Each refresh raises the counter so that load-more answers sent before it can be told
            // apart.
            mRefreshes++;
        }
        // Snapshot for this request. For example, a load-more sent with 2 is dropped if a refresh
        // has since raised mRefreshes to 3.
        final int refreshes = mRefreshes;
        params.add(new Param("page", "" + mPage));

        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/list/user", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<BookListBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // Stops whichever indicator this request started; mPage and the rows are left
                // unchanged.
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadListView.setLoadComplete();
                }

                ToastUtil.toasts(getActivity(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<List<BookListBean>> response) {
                // The indicator is stopped before the staleness check, so a dropped load-more
                // answer still ends the footer's loading state.
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadListView.setLoadComplete();
                }
                // A load-more answered after a newer refresh began belongs to the old list.
                if (!isRefresh && refreshes != mRefreshes) {
                    return;
                }

                if (response.getResult() == 1 && response.getData() != null) {
                    List<BookListBean> bookBeanList = response.getData();
                    if (bookBeanList != null && bookBeanList.size() > 0) {
                        if (ll_empty.getVisibility() == View.VISIBLE) {
                            ll_empty.setVisibility(View.GONE);
                        }
                        adapter.setDatas(isRefresh, bookBeanList);
                        // Example: after page 1 returns rows, mPage becomes 2 and the next
                        // loadMore asks for page 2.
                        mPage++;
                    } else {
                        // An empty load-more page is ignored and mPage stays put. Only an empty
                        // refresh hands the empty list to the adapter and shows the empty view.
                        if (isRefresh) {
                            adapter.setDatas(isRefresh, bookBeanList);
                            if (ll_empty.getVisibility() != View.VISIBLE) {
                                ll_empty.setVisibility(View.VISIBLE);
                            }
                            tv_empty.setText("您没有添加书籍哦");
                        }
                    }
                } else {
                    // A result other than 1, or null data, leaves the list as it is. The toast
                    // shows the server's message, or a generic one when the message is missing or
                    // empty.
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
    public void onRefresh() {
        getBookList(true);
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.ll_add:
                Intent intent = new Intent(getActivity(), AddBookActivity.class);
                // The extra is read by AddBookActivity. This list reloads when a
                // UI_EVENT_ADD_BOOK_FINISH message reaches handleUIEvent.
                intent.putExtra("bookisadd", true);
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * 收到事件 1008 或 1009 时刷新列表
     */
    @Subscribe
    public void handleUIEvent(Message msg) {
        // Both the add-finished and the modify-finished event restart the list at page 1; any
        // other message type is ignored.
        if (msg.what == EventEmun.UI_EVENT_ADD_BOOK_FINISH) {
            getBookList(true);
        } else if (msg.what == EventEmun.UI_EVENT_MODIFY_BOOK_FINISH) {
            getBookList(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this call the bus no longer delivers messages to the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
