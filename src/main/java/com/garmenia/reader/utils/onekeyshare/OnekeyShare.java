/*
 * Collects the share content as key-value pairs in one map, along with an SSO switch and two
 * callbacks; show passes all of them to an OnekeyShareThemeImpl, which opens the picker. Setters
 * may be called in any order before show, and setting a key again replaces its value. The map is
 * passed by reference and ShareParams is built only when a platform is picked, so changes made
 * after show still reach a share that has not happened yet.
 */
package com.garmenia.reader.utils.onekeyshare;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * 快捷分享: collects the share content (title, links, text, site, image) and the callbacks, then
 * show() opens the platform picker; the platform picked gets the content as its ShareParams.
 */
public class OnekeyShare {

    /**
     * The keys are the names that ShareParams is built from in OnekeyShareThemeImpl.share.
     */
    private final HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
    private boolean disableSSO;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    /** 标题 */
    public void setTitle(String title) {
        shareParamsMap.put("title", title);
    }

    /** 标题的超链接 */
    public void setTitleUrl(String titleUrl) {
        shareParamsMap.put("titleUrl", titleUrl);
    }

    /** 分享文本 */
    public void setText(String text) {
        shareParamsMap.put("text", text);
    }

    /** 分享链接 */
    public void setUrl(String url) {
        shareParamsMap.put("url", url);
    }

    /** 网站名称 */
    public void setSite(String site) {
        shareParamsMap.put("site", site);
    }

    /** 网站地址 */
    public void setSiteUrl(String siteUrl) {
        shareParamsMap.put("siteUrl", siteUrl);
    }

    /** 本地图片路径 */
    public void setImagePath(String imagePath) {
        shareParamsMap.put("imagePath", imagePath);
    }

    /** 关闭sso授权 */
    public void disableSSOWhenAuthorize() {
        // Once set, this object has no call to turn it back off.
        disableSSO = true;
    }

    /** 分享的回调 */
    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** 自定义不同平台的分享内容 */
    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    /** Opens the platform picker over the given (activity) context, with the content set so far. */
    public void show(Context context) {
        new OnekeyShareThemeImpl(shareParamsMap, disableSSO, callback, customizeCallback).show(context);
    }
}
