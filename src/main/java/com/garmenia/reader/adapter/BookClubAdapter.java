/*
 * Lists book club articles, each row showing a picture, title and brief, and opens the article's
 * detail URL in a web view when a row is tapped. The web view gets a share action that calls
 * showShare, which fills a one-key share panel with the article's title, brief and link, plus the
 * app logo written into the cache directory. Rows come from the adapter's own list, filled through
 * setDatas, not from the list handed to the base class.
 */
package com.garmenia.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.and.base.ui.CustomWebviewActivity;
import com.and.base.util.FileCacheUtil;
import com.and.base.util.ImageTools;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookClubBean;
import com.garmenia.reader.utils.onekeyshare.OnekeyShare;
import com.garmenia.reader.utils.onekeyshare.ShareContentCustomizeCallback;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书会内容的适配器
 */

public class BookClubAdapter extends CommonAdapter<BookClubBean> {
    private Context mContext;
    /**
     * Backing list read by getCount and getItem; the constructor passes null to the base class, so
     * rows appear only after setDatas adds them.
     */
    private List<BookClubBean> datas = new ArrayList<>();

    public BookClubAdapter(Context mContext) {
        super(mContext, null);
        this.mContext = mContext;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public BookClubBean getItem(int position) {
        return datas.get(position);
    }

    /**
     * With isRefresh true the list is replaced, otherwise the new page is appended; datas must not
     * be null, because ArrayList.addAll throws NullPointerException on null.
     */
    public void setDatas(boolean isRefresh, List<BookClubBean> datas) {
        if(isRefresh) this.datas.clear();

        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_bookclub_item;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position,final BookClubBean item) {
        ImageView imageView = (ImageView) viewHolder.findViewById(R.id.iv_pic);
        TextView tv_title = (TextView) viewHolder.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) viewHolder.findViewById(R.id.tv_content);

        Glide.with(mContext).load(item.getPicture()).asBitmap().into(imageView);
        tv_title.setText(item.getTitle());
        tv_content.setText(item.getBrief());

        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomWebviewActivity.gotoCustomWebView(mContext, item.getDetail_url(), item.getTitle(), "分享", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share panel opens with the web view's own context (v.getContext()),
                        // while the result toasts in showShare use the adapter's context.
                        showShare(v.getContext(), item);
                    }
                });

            }
        });
    }


    private void showShare(Context context, final BookClubBean item) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        //设置分享的回调
        oks.setCallback(new PlatformActionListener() {
            // Each share outcome only shows a toast: completed, failed or cancelled.
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.toasts(mContext, "分享完成");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtil.toasts(mContext, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtil.toasts(mContext, "分享取消");

            }
        });

        // 设置自定义的外部回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Only WechatMoments swaps its title for the brief; every other platform keeps the
                // article title set below.
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle((item.getBrief()));
                }

            }
        });

        oks.setTitle(item.getTitle());
        oks.setTitleUrl(item.getDetail_url());// 标题的超链接
        String content = item.getBrief();


        oks.setText(content);
        oks.setUrl(item.getDetail_url());
        oks.setSite(mContext.getString(R.string.app_name));
        oks.setSiteUrl(item.getDetail_url());

        // The bundled logo is decoded and written to logo.jpg under the cache root on every share
        // so that setImagePath has a file to point at; the path is joined by plain concatenation,
        // so the root must end with a separator.
        Bitmap bitmap = BitmapFactory. decodeResource(mContext. getResources() , R.mipmap.logo);
        String root = FileCacheUtil.getInstance().getRootCacheDir();
        File f = new File(root+"logo.jpg");
        ImageTools.compressBmpToFile_PNG(bitmap, f, 100);
        oks.setImagePath(f.getAbsolutePath());

        oks.show(context);
    }

}
