/*
 * Shows one shared book's details and the paged list of requests for it, each fetched by its own
 * asynchronous POST that carries the current bookId. The detail answer fills a header view above
 * the list and is kept in bookDetailBean. The share, edit and cover-tap actions act only once it
 * is set, and userId goes to the owner tap. onCreate, onNewIntent, pull-to-refresh and EventBus
 * messages start these loads again. Editing first downloads the cover and brief images through
 * Glide on a background task, then opens AddBookActivity with the local file paths. The EventBus
 * registration made in onCreate is released in onDestroy.
 */
package com.garmenia.reader.ui;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.and.base.util.DensityUtil;
import com.and.base.util.FileCacheUtil;
import com.and.base.util.ImageTools;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.and.base.view.CircleImageView;
import com.and.base.view.gallery.AnimationRect;
import com.and.base.view.gallery.GalleryAnimationActivity;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookDetailBean;
import com.garmenia.reader.abase.bean.BriefImgBean;
import com.garmenia.reader.abase.bean.RequesBookBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.abase.utils.ImageLoadOptions;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.RefreshLayout;
import com.garmenia.reader.abase.views.SquareImageView;
import com.garmenia.reader.abase.views.recycler.AutoLoadListView;
import com.garmenia.reader.adapter.BookDetailAdapter;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.utils.HttpUtils;
import com.garmenia.reader.utils.SettingsInterfaceUtils;
import com.garmenia.reader.utils.TextUtil;
import com.garmenia.reader.utils.onekeyshare.OnekeyShare;
import com.garmenia.reader.utils.onekeyshare.ShareContentCustomizeCallback;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity passes itself as the click listener of its buttons and header views, and
 * click(View) switches on the clicked view's id. As the refresh listener it reloads both the
 * detail and the first request page.
 */
public class BookDetailActivity extends BaseCommonAcitivty implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read from the "bookId" extra, defaulting to 0 in onCreate. It is sent as book_id by both
     * requests and handed to the editor screen.
     */
    private int bookId;
    private Context mContext;
    private RelativeLayout rl_container;
    private RefreshLayout refreshLayout;
    private AutoLoadListView loadListView;
    private BookDetailAdapter adapter;
    private LinearLayout ll_empty;
    private ImageView iv_empty;
    private TextView tv_empty;
    private ImageButton ib_back, ib_edit,ib_share;
    private View head;

    private ImageView iv_book_cover;
    private TextView tv_bookName;
    private TextView tv_bookAuthor;
    private TextView tv_bookStatus;
    private LinearLayout ll_row1, ll_row2;
    /**
     * Five brief-image slots. With at most four images only the first row is shown, so slots 0 to
     * 3 are toggled alone; slot 4 shows only when the second row is visible as well.
     */
    private SquareImageView iv[] = new SquareImageView[5];
    //用户信息
    private LinearLayout ll_User;
    private CircleImageView civ_head;
    private TextView tv_nick;
    private TextView tv_distance;
    private TextView tv_memo;
    //换书
    private LinearLayout ll_exchange;

    /**
     * Page number the next request-list call asks for. A refresh resets it to 1, and it grows by
     * one only after a non-empty page arrives.
     */
    private int mPage = 1;
    /**
     * Owner of the book, copied from the detail response. It stays 0 until one arrives and is what
     * the owner tap passes on.
     */
    private int userId=0;
    /**
     * Null until a detail request succeeds. Share, edit, the cover tap and the share-settings
     * event all check it before using it.
     */
    private BookDetailBean bookDetailBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_bookdetail);
        mContext = this;
        // The id has to be read before initView, because initView starts both requests and each of
        // them sends bookId.
        Intent intent = getIntent();
        if (intent != null) {
            bookId=intent.getIntExtra("bookId", 0);
        }
        // Matches the unregister in onDestroy; until then handleUIEvent receives posted Message
        // events.
        EventBus.getDefault().register(this);
        initTitleView();
        initView();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // -1 marks a missing extra, and in that case the current book is kept and nothing is
            // reloaded. onCreate uses 0 as its default instead.
            int newBookId = intent.getIntExtra("bookId", -1);
            if (newBookId != -1){
                bookId = newBookId;
                // The spinner is turned on here because only loadBookDetail's callbacks turn it
                // off. The list load below uses refresh mode, so the request list starts again
                // from page 1 for the new book.
                refreshLayout.setRefreshing(true);
                loadBookDetail();
                loadRequestList(true);
            }
        }
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        // The views are looked up first because initHead adds its header to loadListView, which
        // must already be set.
        rl_container = (RelativeLayout) findViewById(R.id.rl_bg);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        loadListView = (AutoLoadListView) findViewById(R.id.listView);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_edit = (ImageButton) findViewById(R.id.ib_edit);
        ib_share = (ImageButton) findViewById(R.id.ib_share);
        loadListView.setDivider(getResources().getDrawable(R.drawable.divider_eeeeee));
        loadListView.setDividerHeight(DensityUtil.dipToPixels(this, 0.5f));
        // The list, and with it the header, stays hidden until a detail response with data arrives
        // and makes it visible. If the first detail load fails, the screen shows no header at all.
        loadListView.setVisibility(View.GONE);
        initHead();
        adapter = new BookDetailAdapter(mContext);
        adapter.isGetRequest(true);
        loadListView.setAdapter(adapter);
        // Scrolling to the end asks for the next page at the current mPage, without resetting it.
        loadListView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                loadRequestList(false);
            }
        });
        // Only loadBookDetail's callbacks clear this spinner; the request-list callbacks never
        // touch it.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
        ib_back.setOnClickListener(this);
        ib_edit.setOnClickListener(this);
        ib_share.setOnClickListener(this);
        // The two requests run independently, and their answers may arrive in either order.
        loadBookDetail();
        loadRequestList(true);
    }

    /**
     * Posts book_id to the detail endpoint. A transport error stops the spinner and toasts the
     * exception's message. A response counts as good only with result 1 and non-null data;
     * anything else toasts the server's message, or a fixed text when there is none.
     */
    private void loadBookDetail() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("book_id", "" + bookId));
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/detail_info",
                CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<BookDetailBean>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.toasts(mContext, e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<BookDetailBean> response) {
                        refreshLayout.setRefreshing(false);
                        if (response.getResult() == 1 && response.getData() != null) {
                            bookDetailBean = response.getData();
                            if (bookDetailBean!=null){
                                // Kept for the owner tap in click(View).
                                userId=bookDetailBean.getUser_id();
                                // With the application's context: the answer may come after this
                                // screen was destroyed, and Glide refuses to start a load for a
                                // destroyed activity.
                                Glide.with(getApplicationContext()).load(bookDetailBean.getCover_url()).asBitmap().into(iv_book_cover);
                                tv_bookName.setText(getString(R.string.book_detail_name, bookDetailBean.getName()));
                                tv_bookAuthor.setText(getString(R.string.book_detail_author, bookDetailBean.getAuthor()));
                                // Statuses 0, 1 and 2 each get their own label text; 0 and 1 share
                                // one color and 2 uses another. Any other status leaves whatever
                                // text tv_bookStatus already had, for example from a previous
                                // book.
                                if (bookDetailBean.getStatus() == 0) {
                                    SpannableString spannableString = new SpannableString(getString(R.string.book_detail_status, "待交换"));
                                    int end = spannableString.length();
                                    // The span covers from index 3 to the end of the formatted
                                    // string, so its first three characters keep the default
                                    // color. With a length of 8, characters 3 to 7 are colored.
                                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_text_color_72b1ff)),
                                            3, end,
                                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    tv_bookStatus.setText(spannableString);
                                } else if (bookDetailBean.getStatus() == 1) {
                                    SpannableString spannableString = new SpannableString(getString(R.string.book_detail_status, "待赠送"));
                                    int end = spannableString.length();
                                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_text_color_72b1ff)),
                                            3, end,
                                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    tv_bookStatus.setText(spannableString);
                                }else if (bookDetailBean.getStatus() == 2) {
                                    SpannableString spannableString = new SpannableString(getString(R.string.book_detail_status, "待定"));
                                    int end = spannableString.length();
                                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.topic_color)),
                                            3, end,
                                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    tv_bookStatus.setText(spannableString);
                                }
                                // The avatar goes through ImageLoader with its avatar options,
                                // while the cover and the brief images use Glide.
                                ImageLoader.getInstance().displayImage(bookDetailBean.getVartar(), civ_head, ImageLoadOptions.getInstance().getAvatarOption());
                                tv_nick.setText(bookDetailBean.getUser_name());
                                tv_distance.setText(TextUtil.distanceFormat(bookDetailBean.getDistance()));
                                tv_memo.setText(bookDetailBean.getRemark());

                                // Empty URLs are skipped, so an image's slot index can differ from
                                // its position in brief_imgs. With no images the rows are hidden.
                                List<BriefImgBean> briefimgs = bookDetailBean.getBrief_imgs();
                                List<String> imgurls=new ArrayList<>();
                                if (briefimgs != null && briefimgs.size() > 0) {
                                    for (int i=0;i<briefimgs.size();i++) {
                                        String url=briefimgs.get(i).getUrl();
                                        if (!TextUtils.isEmpty(url)){
                                            imgurls.add(url);
                                        }
                                    }
                                }
                                // Given only the non-empty URLs, so a list whose entries are all
                                // empty hides both image rows, the same as no list.
                                updataImages(imgurls);
                                loadListView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The fallback toast appears when the server sends no error object or
                            // an empty message.
                            if (response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())) {
                                ToastUtil.toasts(mContext, response.getError().getMsg());
                            } else {
                                ToastUtil.toasts(mContext, "获取数据失败");
                            }
                        }
                    }
                });
    }

    /**
     * Decides row and slot visibility from the number of URLs, then loads each of the first five
     * URLs into the slot of the same index and gives that slot a gallery click. A null or empty
     * list hides both rows and loads nothing.
     */
    private void updataImages(final List<String> urls) {
        if (urls != null && urls.size() > 0) {//更新第一行的显示
            // One to four images fit in the first row, so the second row is removed from the
            // layout.
            if (urls.size() <= 4) {
                ll_row1.setVisibility(View.VISIBLE);
                ll_row2.setVisibility(View.GONE);

                // Unused slots in the first row become INVISIBLE rather than GONE. They keep their
                // space, so one, two or three images keep the same width they have in a full row.
                // Each setVisibility call only runs when the state actually changes.
                switch (urls.size()) {
                    case 1:
                        if (iv[0].getVisibility() != View.VISIBLE)
                            iv[0].setVisibility(View.VISIBLE);
                        if (iv[1].getVisibility() == View.VISIBLE)
                            iv[1].setVisibility(View.INVISIBLE);
                        if (iv[2].getVisibility() == View.VISIBLE)
                            iv[2].setVisibility(View.INVISIBLE);
                        if (iv[3].getVisibility() == View.VISIBLE)
                            iv[3].setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        if (iv[0].getVisibility() != View.VISIBLE)
                            iv[0].setVisibility(View.VISIBLE);
                        if (iv[1].getVisibility() != View.VISIBLE)
                            iv[1].setVisibility(View.VISIBLE);
                        if (iv[2].getVisibility() == View.VISIBLE)
                            iv[2].setVisibility(View.INVISIBLE);
                        if (iv[3].getVisibility() == View.VISIBLE)
                            iv[3].setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        if (iv[0].getVisibility() != View.VISIBLE)
                            iv[0].setVisibility(View.VISIBLE);
                        if (iv[1].getVisibility() != View.VISIBLE)
                            iv[1].setVisibility(View.VISIBLE);
                        if (iv[2].getVisibility() != View.VISIBLE)
                            iv[2].setVisibility(View.VISIBLE);
                        if (iv[3].getVisibility() == View.VISIBLE)
                            iv[3].setVisibility(View.INVISIBLE);
                        break;
                    case 4:
                        if (iv[0].getVisibility() != View.VISIBLE)
                            iv[0].setVisibility(View.VISIBLE);
                        if (iv[1].getVisibility() != View.VISIBLE)
                            iv[1].setVisibility(View.VISIBLE);
                        if (iv[2].getVisibility() != View.VISIBLE)
                            iv[2].setVisibility(View.VISIBLE);
                        if (iv[3].getVisibility() != View.VISIBLE)
                            iv[3].setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // More than four images make all five slots visible, across both rows.
                ll_row2.setVisibility(View.VISIBLE);
                ll_row1.setVisibility(View.VISIBLE);
                for (int i = 0; i < iv.length; i++) {
                    if (iv[i].getVisibility() != View.VISIBLE)
                        iv[i].setVisibility(View.VISIBLE);
                }
            }


            // The bound of 5 matches the size of iv: with seven URLs, slots 0 to 4 get the first
            // five and the last two are never shown.
            for (int i = 0; i < urls.size(); i++) {
                if (i < 5) {
                    if (iv[i].getVisibility() != View.VISIBLE)
                        iv[i].setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(urls.get(i)).asBitmap().into(iv[i]);
                    // The slot index is stored as a tag so the shared click code can tell which
                    // image was tapped and open the gallery at that position.
                    iv[i].setTag(R.id.pic_id, i);
                    iv[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<AnimationRect> animationRectArrayList = new ArrayList<>();
                            ArrayList<String> largePics = new ArrayList<String>();
                            // Rectangles and URLs are collected in slot order for every shown
                            // slot. Index i in the gallery lists is therefore slot i, which is
                            // what the stored tag points at.
                            for (int i = 0; i < urls.size() && i < iv.length; i++) {
                                AnimationRect rect = AnimationRect.buildFromImageView(mContext, iv[i]);
                                animationRectArrayList.add(rect);
                                largePics.add(urls.get(i));
                            }
                            int position = (int) v.getTag(R.id.pic_id);
                            Intent intent = GalleryAnimationActivity.newIntent(mContext, largePics, animationRectArrayList, position);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }
        } else {
            ll_row1.setVisibility(View.GONE);
            ll_row2.setVisibility(View.GONE);
        }
    }

    /**
     * Posts book_id and page to the request-list endpoint. A refresh restarts at page 1. After a
     * non-empty page mPage moves on, so a refresh followed by two load-mores asks for pages 1, 2
     * and 3.
     */
    private void loadRequestList(final boolean isRefresh) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("book_id", "" + bookId));

        // This must happen before the page parameter is added, or a refresh would ask for whatever
        // page the last load-more reached.
        if (isRefresh){
            mPage = 1;
        }
        params.add(new Param("page",""+mPage));

        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/rquest/get_list",
                CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<List<RequesBookBean>>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Only load-more calls end the list's loading state; refresh calls do not
                        // touch it.
                        if (!isRefresh){
                            loadListView.setLoadComplete();
                        }
                        ToastUtil.toasts(mContext, e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<List<RequesBookBean>> response) {
                        if (!isRefresh){
                            loadListView.setLoadComplete();
                        }
                        if (response.getResult() == 1 && response.getData() != null) {
                            List<RequesBookBean> requesBookBeanList = response.getData();
                            // A non-empty page shows the exchange section, gives the rows to the
                            // adapter along with the refresh flag, and advances the page.
                            if (requesBookBeanList.size()>0){
                                // The section starts INVISIBLE in initHead, so it stays hidden
                                // until the first non-empty page arrives.
                                if (ll_exchange.getVisibility()== View.INVISIBLE){
                                    ll_exchange.setVisibility(View.VISIBLE);
                                }
                                adapter.setDatas(isRefresh,requesBookBeanList);
                                mPage=mPage+1;
                            }else {
                                // An empty first page hides the section again. An empty load-more
                                // page changes nothing and leaves mPage as it was, so the next
                                // load-more asks for the same page again.
                                if (isRefresh){
                                    if (ll_exchange.getVisibility()== View.VISIBLE){
                                        ll_exchange.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        } else {
                            // Server errors are reported the same way as in loadBookDetail.
                            if (response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())) {
                                ToastUtil.toasts(mContext, response.getError().getMsg());
                            } else {
                                ToastUtil.toasts(mContext, "获取数据失败");
                            }
                        }
                    }
                });
    }

    /**
     * Inflates the header with no parent, binds its views and adds it to the list. The cover and
     * owner views use the activity as their click listener, so click(View) handles them alongside
     * the buttons.
     */
    private void initHead() {
        head = LayoutInflater.from(this).inflate(R.layout.head_bookdetail, null);
        ll_User = (LinearLayout) head.findViewById(R.id.ll_User);
        ll_User.setOnClickListener(this);
        iv_book_cover = (ImageView) head.findViewById(R.id.iv_book_conver);
        iv_book_cover.setOnClickListener(this);
        tv_bookName = (TextView) head.findViewById(R.id.tv_name);
        tv_bookAuthor = (TextView) head.findViewById(R.id.tv_author);
        tv_bookStatus = (TextView) head.findViewById(R.id.tv_status);
        ll_row1 = (LinearLayout) head.findViewById(R.id.ll_row1);
        ll_row2 = (LinearLayout) head.findViewById(R.id.ll_row2);
        iv[0] = (SquareImageView) head.findViewById(R.id.iv_image1);
        iv[1] = (SquareImageView) head.findViewById(R.id.iv_image2);
        iv[2] = (SquareImageView) head.findViewById(R.id.iv_image3);
        iv[3] = (SquareImageView) head.findViewById(R.id.iv_image4);
        iv[4] = (SquareImageView) head.findViewById(R.id.iv_image5);
        civ_head = (CircleImageView) head.findViewById(R.id.civ_user);
        tv_nick = (TextView) head.findViewById(R.id.tv_user_name);
        tv_distance = (TextView) head.findViewById(R.id.tv_user_distance);
        tv_memo = (TextView) head.findViewById(R.id.tv_user_memo);
        ll_exchange = (LinearLayout) head.findViewById(R.id.ll_exchange);
        // Hidden but still taking its space until a non-empty request page arrives.
        ll_exchange.setVisibility(View.INVISIBLE);
        loadListView.addHeaderView(head);
    }

    @Override
    protected void click(View view) {
        switch (view.getId()){
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_share:
                // Shares only once details are loaded. The share base URL comes from the
                // "share_setting" preference. When it is empty, settings are requested with 3, and
                // handleUIEvent later reacts to a settings message whose arg2 is 3 by reading the
                // same preference and sharing.
                if (bookDetailBean!=null){
                    String ShareUrl = PreferenceUtils.getPrefString(mContext, "share_setting", "");
                    if (!TextUtils.isEmpty(ShareUrl)) {
                        showShare(ShareUrl);
                    } else {
                        SettingsInterfaceUtils.getSettingsInfo(3);
                    }
                }
                break;
            // Shows a loading dialog. When there is a cover URL, the cover is downloaded first and
            // then up to five non-empty brief URLs, so the task's result has the cover at position
            // 0. Without a cover, only the briefs are downloaded. With no cover and no briefs, the
            // editor opens at once.
            case R.id.ib_edit:
                if (bookDetailBean!=null){
                    showLoadingDialog("正在加载...");
                    if (!TextUtils.isEmpty(bookDetailBean.getCover_url())) {
                        ArrayList<String> briefPaths = new ArrayList<>();
                        List<BriefImgBean> briefImgs = bookDetailBean.getBrief_imgs();
                        if (briefImgs != null && briefImgs.size() > 0) {
                            for (int i=0;i<briefImgs.size();i++){
                                String path=briefImgs.get(i).getUrl();
                                if (!TextUtils.isEmpty(path)){
                                    briefPaths.add(path);
                                }
                            }
                        }
                        // The cases differ only in how many brief paths are passed. With seven
                        // brief URLs, the task gets the cover plus the first five.
                        switch (briefPaths.size()){
                            case 0:
                                new ImageDownloadTask(mContext).execute(bookDetailBean.getCover_url());
                                break;
                            case 1:
                                new ImageDownloadTask(mContext).execute(bookDetailBean.getCover_url(),
                                        briefPaths.get(0));
                                break;
                            case 2:
                                new ImageDownloadTask(mContext).execute(bookDetailBean.getCover_url(),
                                        briefPaths.get(0), briefPaths.get(1));
                                break;
                            case 3:
                                new ImageDownloadTask(mContext).execute(bookDetailBean.getCover_url(),
                                        briefPaths.get(0), briefPaths.get(1),
                                        briefPaths.get(2));
                                break;
                            case 4:
                                new ImageDownloadTask(mContext).execute(bookDetailBean.getCover_url(),
                                        briefPaths.get(0), briefPaths.get(1),
                                        briefPaths.get(2), briefPaths.get(3));
                                break;
                            case 5:
                            default:
                                // more than five: the first five, as many as the editor holds
                                new ImageDownloadTask(mContext).execute(bookDetailBean.getCover_url(),
                                        briefPaths.get(0), briefPaths.get(1),
                                        briefPaths.get(2), briefPaths.get(3),
                                        briefPaths.get(4));
                                break;
                        }

                    } else {
                        ArrayList<String> briefPaths = new ArrayList<>();
                        List<BriefImgBean> briefImgs = bookDetailBean.getBrief_imgs();
                        if (briefImgs != null && briefImgs.size() > 0) {
                            for (int i=0;i<briefImgs.size();i++){
                                String path=briefImgs.get(i).getUrl();
                                if (!TextUtils.isEmpty(path)){
                                    briefPaths.add(path);
                                }
                            }
                        }
                        // Here there is no cover, so the task's paths are brief images only.
                        // onPostExecute checks the cover URL again to read them the same way.
                        switch (briefPaths.size()){
                            case 0:
                                // No task runs in this case, so nothing else would close the
                                // dialog.
                                dismissLoadingDialog();
                                Intent intent=new Intent(mContext,AddBookActivity.class);
                                // These are the same extras onPostExecute sets, but without any
                                // image paths.
                                intent.putExtra("bookisadd",false);
                                intent.putExtra("bookid",bookId);
                                intent.putExtra("bookname",bookDetailBean.getName());
                                intent.putExtra("BOOKAUTHOR",bookDetailBean.getAuthor());
                                intent.putExtra("remark",bookDetailBean.getRemark());
                                intent.putExtra("booksharetype",bookDetailBean.getStatus());
                                mContext.startActivity(intent);
                                break;
                            case 1:
                                new ImageDownloadTask(mContext).execute( briefPaths.get(0));
                                break;
                            case 2:
                                new ImageDownloadTask(mContext).execute( briefPaths.get(0), briefPaths.get(1));
                                break;
                            case 3:
                                new ImageDownloadTask(mContext).execute( briefPaths.get(0), briefPaths.get(1),
                                        briefPaths.get(2));
                                break;
                            case 4:
                                new ImageDownloadTask(mContext).execute( briefPaths.get(0), briefPaths.get(1),
                                        briefPaths.get(2), briefPaths.get(3));
                                break;
                            case 5:
                            default:
                                new ImageDownloadTask(mContext).execute( briefPaths.get(0), briefPaths.get(1),
                                        briefPaths.get(2), briefPaths.get(3),
                                        briefPaths.get(4));
                                break;
                        }
                    }
                }else {
                    // Shown when details have not loaded yet.
                    ToastUtil.toasts(mContext, "未获取到资源，请稍后重试");
                }
                break;
            case R.id.iv_book_conver:
                // Opens the gallery with just the cover at position 0, animated from the cover
                // view; nothing happens without a cover URL.
                if (bookDetailBean!=null&&!TextUtils.isEmpty(bookDetailBean.getCover_url())){
                    ArrayList<AnimationRect> animationRectArrayList = new ArrayList<>();
                    ArrayList<String> largePics = new ArrayList<String>();
                    largePics.add(bookDetailBean.getCover_url());
                    AnimationRect rect = AnimationRect.buildFromImageView(mContext, iv_book_cover);
                    animationRectArrayList.add(rect);
                    Intent intent = GalleryAnimationActivity.newIntent(mContext, largePics, animationRectArrayList, 0);
                    startActivity(intent);
                }
                break;
            case R.id.ll_User:
                // Uses whatever userId holds, which is 0 if no detail response has arrived yet.
                Intent intent=new Intent(mContext,PersonHomeActivity.class);
                intent.putExtra("user_id",userId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadBookDetail();
        loadRequestList(true);
    }

    @Subscribe
    public void handleUIEvent(Message message) {//处理EventBus接收
        // After a book edit only the details are reloaded. A request-list event reloads the list
        // from page 1 without touching the details.
        if (message.what == EventEmun.UI_EVENT_MODIFY_BOOK_FINISH) {
            loadBookDetail();
        } else if (message.what == EventEmun.UI_EVENT_REFRESH_REQUEST_GET) {
            loadRequestList(true);
        }else if (message.what == EventEmun.UI_EVENT_GET_SETTING_INFO) {//获取分享数据
            // Only the settings request started with 3 in click(View) is handled here, and arg1
            // equal to 1 means it succeeded. The message is ignored if details have not loaded,
            // because the share text needs them.
            if (message.arg2 == 3) {
                if (bookDetailBean != null) {
                    if (message.arg1 == 1) {//分享信息获取成功 提示分享
                        String shareStr = PreferenceUtils.getPrefString(mContext, "share_setting", "");
                        if (!TextUtils.isEmpty(shareStr)) {
                            showShare(shareStr);
                        } else {
                            ToastUtil.toasts(mContext, "获取分享数据失败");
                        }
                    } else {//分享信息获取失败
                        ToastUtil.toasts(mContext, "获取分享数据失败");
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 分享
     */
    private void showShare(String url) {
        // The share text is built from the loaded book's author and name. Callers only get here
        // when bookDetailBean is set.
        String content="我在【阅读狂·共享书】中上传了"+bookDetailBean.getAuthor()+"的《"+bookDetailBean.getName()+"》，欢迎你来交换！"+"——\"阅读狂\",你身边的图书馆！";

        final OnekeyShare oks = new OnekeyShare();

        oks.disableSSOWhenAuthorize();
        // Each share outcome just shows a toast.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                ToastUtil.toasts(mContext, "分享完成");
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                ToastUtil.toasts(mContext, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                ToastUtil.toasts(mContext, "分享取消");
            }
        });

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // For the one platform whose name matches this string, the title is replaced with
                // the full share text; every other platform keeps the title set below.
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(content);
                }
            }
        });
        oks.setTitle("《" + bookDetailBean.getName() + "》");
        // Each link is the share base URL plus "/" and the book id, so a base "u" and book 12 give
        // "u/12".
        oks.setTitleUrl(url + "/" + bookDetailBean.getBook_id());
        oks.setText(content);
        oks.setUrl(url + "/" + bookDetailBean.getBook_id());
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url + "/" + bookDetailBean.getBook_id());
        // The app logo is written as a PNG at quality 100 into the cache root on every share, and
        // its path becomes the share image. No separator is inserted between the root and the file
        // name.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        String root = FileCacheUtil.getInstance().getRootCacheDir();
        File file = new File(root + "logo.png");
        ImageTools.compressBmpToFile_PNG(bitmap, file, 100);
        oks.setImagePath(file.getAbsolutePath());
        oks.show(this);
    }

    /**
     * Downloads each given URL to a local file. It returns the file paths joined by ";", with an
     * empty entry for each download that failed.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, String> {
        /**
         * Used only for the Glide downloads. The task is an inner class, so onPostExecute also
         * reads the activity's bookId, bookDetailBean and mContext.
         */
        private final  Context context;
        public ImageDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String paths = "";
            for (int i = 0; i < params.length; i++) {
                // The separator is added only after entries that are not last, so three inputs
                // give "a;b;c". A download that throws leaves its entry empty but keeps its
                // separator, so a failed cover gives ";b;c" and every entry keeps its place; the
                // exception is dropped so the remaining inputs still load.
                String separator=(i==params.length-1)?"":";";
                try {
                    // get() waits until Glide has the file on disk, and that file's absolute path
                    // is appended.
                    paths = paths + Glide.with(context)
                            .load(params[i])
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get().getAbsolutePath()+separator;
                } catch (Exception e) {
                    paths = paths + separator;
                }
            }
            return paths;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissLoadingDialog();
            // The result is empty only when a single input failed, since one input gets no
            // separator. In that case the editor opens without images.
            if (!TextUtils.isEmpty(result)) {
                // split drops trailing empty strings but keeps the others. So "a;;c" gives three
                // entries with an empty middle one, while "a;b;" gives two. With two inputs that
                // both failed, ";" gives an empty array.
                String[] paths = result.split(";");
                Intent intent=new Intent(mContext,AddBookActivity.class);
                intent.putExtra("bookisadd",false);
                intent.putExtra("bookid",bookId);
                intent.putExtra("bookname",bookDetailBean.getName());
                intent.putExtra("BOOKAUTHOR",bookDetailBean.getAuthor());
                intent.putExtra("remark",bookDetailBean.getRemark());
                intent.putExtra("booksharetype",bookDetailBean.getStatus());
                // The same cover check as in click(View) decides whether the first path is the
                // cover. For example, ";b;c" gives an empty cover extra and the briefs b and c.
                if (!TextUtils.isEmpty(bookDetailBean.getCover_url())) {
                    if (paths != null && paths.length > 0) {
                        intent.putExtra("bookcoverurl",paths[0]);
                    }
                    ArrayList<String> briefsPath = new ArrayList<String>();
                    if (paths != null && paths.length > 1) {
                        for (int i = 1; i < paths.length; i++) {
                            briefsPath.add(paths[i]);
                        }
                    }
                    intent.putExtra("bookbriefurllist",briefsPath);
                } else {
                    // With no cover, every path belongs to a brief image.
                    ArrayList<String> briefsPath = new ArrayList<String>();
                    if (paths != null && paths.length > 0) {
                        for (int i = 0; i < paths.length; i++) {
                            briefsPath.add(paths[i]);
                        }
                    }
                    intent.putExtra("bookbriefurllist",briefsPath);
                }
                mContext.startActivity(intent);
            } else {
                // The same extras as above, but with no image paths.
                Intent intent=new Intent(mContext,AddBookActivity.class);
                intent.putExtra("bookisadd",false);
                intent.putExtra("bookid",bookId);
                intent.putExtra("bookname",bookDetailBean.getName());
                intent.putExtra("BOOKAUTHOR",bookDetailBean.getAuthor());
                intent.putExtra("remark",bookDetailBean.getRemark());
                intent.putExtra("booksharetype",bookDetailBean.getStatus());
                mContext.startActivity(intent);
            }

        }
    }
}
