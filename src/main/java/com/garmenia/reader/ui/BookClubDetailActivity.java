/*
 * Loads one item's details by its info_id and shows its title, time, content and picture. onCreate
 * reads info_id from the launching Intent, then initView binds the views, turns the refresh
 * spinner on and calls loadData. Each later pull-to-refresh calls loadData again. loadData posts
 * the id asynchronously, and its callback either fills the views or shows a toast, stopping the
 * spinner in both cases. The views are bound before any request is made, so the callback always
 * finds them set.
 */
package com.garmenia.reader.ui;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.and.base.util.ToastUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookClubDetailBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.RefreshLayout;
import com.garmenia.reader.utils.HttpUtils;
import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class BookClubDetailActivity extends BaseCommonAcitivty implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Id sent to the server; it stays 0 when the launching Intent is null or lacks the extra.
     */
    private int info_id;
    private Context mContext;
    private TextView tv_title,tv_time,tv_conent;
    private ImageView iv_imge;
    private ImageButton ib_back,ib_share;
    private RefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no toolbar here; the layout holds its own back and share buttons.
        setShowToolBar(false);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_bookclubdetail);
        mContext = this;
        Intent intent = getIntent();
        if (intent!=null){
            info_id=intent.getIntExtra("info_id",0);
        }
        // info_id must be read before initView, because initView starts the first request with it.
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_conent= (TextView) findViewById(R.id.tv_content);
        iv_imge= (ImageView) findViewById(R.id.iv_image);
        ib_back= (ImageButton) findViewById(R.id.ib_back);
        ib_share= (ImageButton) findViewById(R.id.ib_share);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        // The spinner shows during the first load; the error and response paths both turn it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);

        ib_back.setOnClickListener(this);
        ib_share.setOnClickListener(this);
        loadData();
    }

    private void loadData() {
        String urlstr = HttpUrls.BaseUrl + "infos/detail";
        List<Param> params = new ArrayList<>();
        // The id is sent as a string, so 42 becomes "42".
        params.add(new Param("info_id", info_id + ""));
        HttpUtils.postAsyn(urlstr, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<BookClubDetailBean>>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a failed request, stop the spinner and toast the exception's localized
                // message.
                refreshLayout.setRefreshing(false);
                ToastUtil.toasts(mContext, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<BookClubDetailBean> response) {
                refreshLayout.setRefreshing(false);
                // Only result 1 with a data body fills the views. Otherwise the server's error
                // message is toasted if there is one. If neither holds, the screen stays as it
                // was.
                if (response.getResult() == 1 && response.getData() != null) {
                    BookClubDetailBean detailBean = response.getData();
                    tv_title.setText(detailBean.getTitle());
                    tv_time.setText(detailBean.getDatetime());
                    tv_conent.setText(detailBean.getContent());

                    // With the application's context: the answer may come after this screen was
                    // destroyed, and Glide refuses to start a load for a destroyed activity.
                    Glide.with(getApplicationContext()).load(detailBean.getPicture()).asBitmap().into(iv_imge);
                } else if (response.getError() != null) {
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
    protected void click(View v) {
        // Only the back button's id is acted on, and it closes the screen.
        switch (v.getId()){
            case R.id.ib_back:finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the same request with the same info_id, and the callback stops
        // the spinner.
        loadData();
    }
}
