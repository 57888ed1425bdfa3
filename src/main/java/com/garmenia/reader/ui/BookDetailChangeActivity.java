/*
 * Shows the details of one book, fetched by its id from the books/detail_info endpoint, and lets
 * the viewer ask the book's owner for an exchange or a gift. The id comes from the launching
 * intent in onCreate, or from onNewIntent when the activity is reused. loadBookDetail fills the
 * views and stores the response in bookDetailBean, user_id and type, which later clicks, sharing
 * and requestExchange read. Sharing needs a base URL cached in preferences; when it is absent, a
 * settings request is sent and its answer comes back through the EventBus subscriber
 * handleUIEvent. The content panel stays hidden until the first successful load.
 */
package com.garmenia.reader.ui;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.ImageTools;
import com.and.base.util.Logger;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.and.base.view.CircleImageView;
import com.and.base.view.gallery.AnimationRect;
import com.and.base.view.gallery.GalleryAnimationActivity;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookDetailBean;
import com.garmenia.reader.abase.bean.BriefImgBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.abase.utils.DialogUtil;
import com.garmenia.reader.abase.utils.ImageLoadOptions;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.RefreshLayout;
import com.garmenia.reader.adapter.PictureGridAdapter;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.utils.HttpUtils;
import com.garmenia.reader.utils.SettingsInterfaceUtils;
import com.garmenia.reader.utils.TextUtil;
import com.garmenia.reader.utils.onekeyshare.OnekeyShare;
import com.garmenia.reader.utils.onekeyshare.ShareContentCustomizeCallback;
import com.garmenia.reader.views.GridViewForScrollView;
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
 * Handles pull-to-refresh itself, so a swipe on refreshLayout calls onRefresh and reloads the same
 * book.
 */
public class BookDetailChangeActivity extends BaseCommonAcitivty implements SwipeRefreshLayout.OnRefreshListener{
    private RefreshLayout refreshLayout;
    private Context mContext;
    private ImageButton ib_back;
    private ImageButton ib_share;
    private ImageView iv_book_cover;
    private LinearLayout ll_User;
    private TextView tv_bookName;
    private TextView tv_bookAuthor;
    private TextView tv_bookStatus;
    private GridViewForScrollView gv_pic;
    private CircleImageView civ_head;
    private TextView tv_nick;
    private TextView tv_distance;
    private TextView tv_memo;
    private Button btnChange;
    private PictureGridAdapter pictureGridAdapter;
    private LinearLayout ll_content;
    /**
     * Null until the first successful detail response, so the share, cover and event handlers
     * check it before use; later loads replace it.
     */
    private BookDetailBean bookDetailBean;

    /**
     * Taken from the intent and sent as book_id to both endpoints; the share link instead uses the
     * id returned inside bookDetailBean.
     */
    private int bookId;
    /**
     * Set to the book owner's id after a load; before that it is 0, which is what ll_User and
     * requestExchange would send.
     */
    private int user_id = 0;
    /**
     * Starts at -1 and is set only when a loaded status is 0 or 1. Status 2 or any other value
     * leaves whatever the previous load wrote, and requestExchange sends it unchanged.
     */
    private int type = -1;//1请求交换 0请求赠送

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_bookdetailchange);

        mContext = this;
        Intent intent = getIntent();
        if(intent != null) {
            // A missing extra leaves bookId at 0, and that id is still requested.
            bookId = intent.getIntExtra("bookId", 0);
        }
        // Registration lets handleUIEvent receive settings results; onDestroy unregisters so the
        // bus no longer delivers to a finished activity.
        EventBus.getDefault().register(this);
        initTitleView();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void handleUIEvent(Message msg){
        // All three checks must pass: arg2 == 3 matches the getSettingsInfo(3) call made from the
        // share click, and a null bookDetailBean would make showShare fail when it builds its
        // text. Other messages are ignored.
        if(msg.what == EventEmun.UI_EVENT_GET_SETTING_INFO && msg.arg2 == 3 && bookDetailBean != null){
            if(msg.arg1 == 1)//获取share成功
            {
                // A successful event only signals that settings arrived; the share URL itself is
                // read back from the same preference key the share click checks.
                String shareStr = PreferenceUtils.getPrefString(mContext, "share_setting", "");
                if (!TextUtils.isEmpty(shareStr)) {
                    showShare(shareStr);
                }else {
                    ToastUtil.toasts(mContext, "获取分享数据失败");
                    return;
                }
            }else {
                ToastUtil.toasts(mContext, "获取分享数据失败");
                return;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null) {
            // Here -1, not 0, marks a missing extra, so an intent without bookId keeps the current
            // book on screen.
            int newBookId = intent.getIntExtra("bookId", -1);
            if(newBookId!= -1) {
                bookId = newBookId;
                // Same reset as the first load: spinner on, old content hidden until the new
                // book's data arrives.
                refreshLayout.setRefreshing(true);
                ll_content.setVisibility(View.INVISIBLE);
                loadBookDetail();
            }
        }
    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_User = (LinearLayout) findViewById(R.id.ll_User);


        ib_back = (ImageButton)findViewById(R.id.ib_back);

        ib_share = (ImageButton)findViewById(R.id.ib_share);
        ib_share.setVisibility(View.INVISIBLE);
        iv_book_cover = (ImageView)findViewById(R.id.iv_book_conver);
        iv_book_cover.setOnClickListener(this);
        tv_bookName = (TextView)findViewById(R.id.tv_name);
        tv_bookAuthor = (TextView)findViewById(R.id.tv_author);
        tv_bookStatus = (TextView)findViewById(R.id.tv_status);
        gv_pic = (GridViewForScrollView) findViewById(R.id.sv_bookimg);
        civ_head = (CircleImageView) findViewById(R.id.civ_user);
        tv_nick = (TextView) findViewById(R.id.tv_user_name);
        tv_distance = (TextView) findViewById(R.id.tv_user_distance);
        tv_memo = (TextView) findViewById(R.id.tv_user_memo);
        btnChange = (Button) findViewById(R.id.btn_change);
        pictureGridAdapter = new PictureGridAdapter(mContext);
        gv_pic.setAdapter(pictureGridAdapter);


        // The first load starts here, after every view is bound, because the response callback
        // writes to all of them.
        refreshLayout.setRefreshing(true);
        ll_content.setVisibility(View.INVISIBLE);
        loadBookDetail();

        refreshLayout.setOnRefreshListener(this);
        btnChange.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        ib_share.setOnClickListener(this);
        ll_User.setOnClickListener(this);
    }

    /**
     * 获取图书详情
     */
    private void loadBookDetail(){
        List<Param> params = new ArrayList<Param>();
        // Values are sent as strings, so the int is concatenated onto an empty string.
        params.add(new Param("book_id",""+bookId));
       HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/detail_info", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<BookDetailBean>>() {
           @Override
           public void onError(Request request, Exception e) {
               // On failure only the spinner stops; ll_content keeps its current visibility, so
               // after a failed first load the screen stays blank until a refresh succeeds.
               refreshLayout.setRefreshing(false);
               ToastUtil.toasts(mContext, e.getLocalizedMessage());
           }

           @Override
           public void onResponse(ResultBean<BookDetailBean> response) {
               refreshLayout.setRefreshing(false);
               // Success needs both result == 1 and a non-null data object; anything else goes to
               // the error toast branch.
               if(response.getResult() == 1 && response.getData( )!= null){
                   bookDetailBean = response.getData();
                   user_id = bookDetailBean.getUser_id();
                   if(bookDetailBean != null){
                       // With the application's context: the answer may come after this screen was
                       // destroyed, and Glide refuses to start a load for a destroyed activity.
                       Glide.with(getApplicationContext()).load(bookDetailBean.getCover_url())
                               .asBitmap()
                               .into(iv_book_cover);
                       tv_bookName.setText(getString(R.string.book_detail_name, bookDetailBean.getName()));
                       tv_bookAuthor.setText(getString(R.string.book_detail_author, bookDetailBean.getAuthor()));

                       if(bookDetailBean.getStatus() == 0){

                           SpannableString span = new SpannableString(getString(R.string.book_detail_status, "待交换" ));
                           int len = span.length();
                           // Colours the status string from index 3 to its end with the highlight
                           // colour, leaving its first three characters in the default colour. A
                           // 7-character result gives a span over indexes 3 to 7.
                           span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_text_color_72b1ff)), 3, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                           tv_bookStatus.setText(span);
                           // Status 0 maps to type 1 and status 1 to type 0, so type is not a copy
                           // of the status.
                           type = 1;

                           // Integer.valueOf throws NumberFormatException unless getUid() returns
                           // a decimal integer string. When the viewer owns the book, the button
                           // is hidden and made unclickable so nobody sends a request to
                           // themselves.
                           if(user_id == Integer.valueOf(MyApplication.getApplication().getUid())){
                               btnChange.setText("请求交换");
                               btnChange.setClickable(false);
                               btnChange.setVisibility(View.INVISIBLE);
                               btnChange.setBackgroundResource(R.drawable.btn_theme_bg_corner_normal);
                           }else{
                               // Visibility and clickability are both reset here because a
                               // previous load, for example of the viewer's own book, may have
                               // hidden the button.
                               btnChange.setVisibility(View.VISIBLE);
                               btnChange.setText("请求交换");
                               btnChange.setClickable(true);
                               btnChange.setBackgroundResource(R.drawable.btn_theme_bg_corner_ok);
                           }


                       }else if(bookDetailBean.getStatus() == 1){
                           SpannableString span = new SpannableString(getString(R.string.book_detail_status, "待赠送" ));
                           int len = span.length();
                           span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_text_color_72b1ff)), 3, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                           tv_bookStatus.setText(span);

                           type = 0;

                           if(user_id == Integer.valueOf(MyApplication.getApplication().getUid())){
                               btnChange.setText("请求赠送");
                               btnChange.setClickable(false);
                               btnChange.setVisibility(View.INVISIBLE);
                               btnChange.setBackgroundResource(R.drawable.btn_theme_bg_corner_normal);
                           }else{
                               btnChange.setVisibility(View.VISIBLE);
                               btnChange.setText("请求赠送");
                               btnChange.setClickable(true);
                               btnChange.setBackgroundResource(R.drawable.btn_theme_bg_corner_ok);
                           }
                       }else if(bookDetailBean.getStatus() == 2){

                           SpannableString span = new SpannableString(getString(R.string.book_detail_status,"待定" ));
                           int len = span.length();
                           span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.topic_color)), 3, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                           tv_bookStatus.setText(span);
                           // Pending books never show the button, whoever owns them.
                           btnChange.setVisibility(View.INVISIBLE);
                           btnChange.setText("待定中");
                           btnChange.setClickable(false);
                           btnChange.setBackgroundResource(R.drawable.btn_theme_bg_corner_normal);
                       }

                       // The owner block is filled for every status, including status values that
                       // match none of the branches above.
                       ImageLoader.getInstance().displayImage(bookDetailBean.getVartar(), civ_head, ImageLoadOptions.getInstance().getAvatarOption());
                       tv_nick.setText(bookDetailBean.getUser_name());
                       tv_distance.setText(TextUtil.distanceFormat(bookDetailBean.getDistance()));
                       tv_memo.setText(bookDetailBean.getRemark());
                       List<BriefImgBean> briefimgs = bookDetailBean.getBrief_imgs();

                       List<String> imgurls = new ArrayList<>();
                       // Entries with an empty or null URL are dropped, so three images with one
                       // blank URL give the adapter two.
                       if(briefimgs != null && briefimgs.size() > 0){

                           for(int i=0;i < briefimgs.size();i++){
                               String url = briefimgs.get(i).getUrl();
                               if(!TextUtils.isEmpty(url)){
                                   imgurls.add(url);
                               }
                           }
                           pictureGridAdapter.setData(imgurls);
                       }else{
                           // An empty list is still passed so images from a previously shown book
                           // are cleared after a reload or onNewIntent.
                           ArrayList<String> urls = new ArrayList<>();
                           pictureGridAdapter.setData(urls);
                       }
                       // Only the first successful load, or one after onNewIntent, has to reveal
                       // the panel; a pull-to-refresh never hides it.
                       if(ll_content.getVisibility() == View.INVISIBLE){
                           ll_content.setVisibility(View.VISIBLE);
                       }
                   }
               }else{
                   // Prefers the server's message and falls back to a generic toast when the error
                   // object or its message is missing.
                   if(response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())){
                       ToastUtil.toasts(mContext, response.getError().getMsg());
                   }else{
                       ToastUtil.toasts(mContext, "获取数据失败");
                   }
               }
           }
       });
    }

    @Override
    protected void initTitleView() {

    }


    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_share:
                if(bookDetailBean != null){
                    // A cached share URL opens the share sheet at once.
                    String ShareUrl = PreferenceUtils.getPrefString(mContext, "share_setting", "");
                    if (!TextUtils.isEmpty(ShareUrl)) {
                        showShare(ShareUrl);
                    }else {
                        // Without a cached URL, settings group 3 is requested; the share sheet
                        // opens later in handleUIEvent.
                        SettingsInterfaceUtils.getSettingsInfo(3);
                    }
                }
                break;
            case R.id.iv_book_conver:
                // The cover opens only after a load that returned a non-empty cover URL.
                if(bookDetailBean != null && !TextUtils.isEmpty(bookDetailBean.getCover_url())) {
                    ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();
                    ArrayList<String> largePics = new ArrayList<String>();
                    largePics.add(bookDetailBean.getCover_url());
                    // The on-screen bounds of the cover let the gallery animate from it; the one
                    // URL and its rect share index 0, which is also the start position.
                    AnimationRect rect = AnimationRect.buildFromImageView(mContext, iv_book_cover);
                    animationRectArrayList.add(rect);
                    Intent intent = GalleryAnimationActivity.newIntent(mContext,
                            largePics, animationRectArrayList, 0);
                    startActivity(intent);
                }
                break;
            case R.id.ll_User:
                Intent intent = new Intent(mContext, PersonHomeActivity.class);
                // Before any load this passes user_id 0.
                intent.putExtra("user_id",user_id);
                startActivity(intent);
                break;
            case R.id.btn_change:
                // The request is sent only from the dialog's confirm button; cancelling sends
                // nothing.
                DialogUtil.showConfirmDialog(mContext, "确定要发送请求吗？", "取消", "确定", new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        requestExchange();
                    }
                });

                break;
        }
    }

    /**
     * 发送请求交换的接口
     */
    private void requestExchange(){
        List<Param> params = new ArrayList<Param>();
        // tuid is the owner loaded with the book, book_id is the intent id, and pid is always "0".
        params.add(new Param("tuid", "" + user_id));
        params.add(new Param("book_id", "" + bookId));
        params.add(new Param("type", "" + type));
        params.add(new Param("pid", "0"));
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/exchange/request", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.e(TAG, "请求失败:" + e.getLocalizedMessage());
                ToastUtil.toasts(mContext, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<Object> response) {
                // Success also needs a non-null data object; result == 1 with null data falls into
                // the error branch.
                if(response.getResult() == 1 && response.getData() != null){
                    ToastUtil.toasts(mContext, "发生请求成功");
                }else{
                    // When the response carries no error object, nothing is logged or shown.
                    if(response.getError() != null){
                        Logger.e(TAG, "请求失败:" + response.getError().getMsg());
                    ToastUtil.toasts(mContext, response.getError().getMsg());
                    }
                }
            }


            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reloads without hiding ll_content, so the old details stay visible while the request
        // runs.
        loadBookDetail();
    }

    private void showShare(String url) {
        OnekeyShare oks = new OnekeyShare();
        // Built from the loaded author and title; the share URL is a separate argument, so the
        // cached string and the one fetched through settings both arrive here.
        final String content = "我在【阅读狂·共享书】中上传了"+bookDetailBean.getAuthor()+"的《"+bookDetailBean.getName()+"》，欢迎你来交换！——\"阅读狂\",你身边的图书馆！";

        oks.disableSSOWhenAuthorize();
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
                // 朋友圈使用分享文本作为标题
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(content);
                }
            }
        });
        oks.setTitle("《"+bookDetailBean.getName()+"》");
        // Title link, link and site link are all the base URL plus "/" plus the book_id returned
        // by the server, so base "u" and book 42 give "u/42".
        oks.setTitleUrl(url+"/"+bookDetailBean.getBook_id());
        oks.setText(content);
        oks.setUrl(url+"/"+bookDetailBean.getBook_id());

        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url+"/"+bookDetailBean.getBook_id());

        // 将应用logo写入缓存目录，作为分享图片
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        // The path is formed by joining the cache root string directly to "logo.png", with no
        // separator added between them.
        String root = FileCacheUtil.getInstance().getRootCacheDir();
        File imagefile = new File(root+"logo.png");
        // The logo is decoded and written again on every share, overwriting the previous file, and
        // the saved file's absolute path is given as the share image.
        ImageTools.compressBmpToFile_PNG(enableLogo, imagefile, 100);
        oks.setImagePath(imagefile.getAbsolutePath());

        // 启动分享GUI
        oks.show(this);
    }
}
