/*
 * Stand-in for the ShareSDK sign-in and share service (third-party sign-in and sharing that can't
 * be had here): one platform (QQ, Wechat, WechatMoments). showUser (sign-in) always reports on the
 * listener's onError that sign-in is not available, so no account is ever stored; share hands the
 * finished ShareParams to the listener's onComplete without sending anything.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Whether to skip the platform's own app for sign-in; there is no sign-in here either way. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Sign in and fetch the user's profile: not available here, reported on onError. */
    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFOR,
                    new UnsupportedOperationException(name + " sign-in is not available"));
        }
    }

    /** Forgets the signed-in account; none is ever stored. */
    public void removeAccount(boolean removeCookie) {
    }

    /** Reports the share as done, handing the finished share content (as a map) to onComplete. */
    public void share(ShareParams params) {
        if (listener != null) {
            // Called back at once on the calling thread; ShareSDK reports only after the share has
            // finished, not from within share.
            listener.onComplete(this, ACTION_SHARE, params.toMap());
        }
    }

    /** The content of one share, keyed by field name (title, titleUrl, text, url, site, siteUrl, imagePath). */
    public static class ShareParams {

        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = new HashMap<>(params);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public HashMap<String, Object> toMap() {
            return new HashMap<>(params);
        }
    }
}
