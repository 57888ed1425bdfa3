/*
 * Process-wide application object that starts the JPush client at startup and keeps the signed-in
 * user's profile in two places, a cached UserBean and shared preferences. It also sends app-wide
 * broadcasts and system notifications. getUserBean refreshes the cache from preferences on every
 * call, and setUserBean copies only non-empty fields into both stores. cleanLoginMsg and
 * clearUserPref undo those writes, and isLogined decides sign-in state from the same keys. Other
 * classes reach the instance through the static getApplication.
 */
package com.garmenia.reader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.and.base.BaseApplication;
import com.and.base.util.Logger;
import com.and.base.util.PreferenceUtils;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.constants.BroadcastAction;
import com.garmenia.reader.abase.constants.SPConstants;
import com.garmenia.reader.abase.receiver.BroadcastUtils;
import com.garmenia.reader.receiver.NotificationReceiver;
import com.garmenia.xmpp.bean.PlazanotifyBean;

import java.util.HashMap;

public class MyApplication extends BaseApplication {
    /**
     * Static, so the whole process shares one map for its lifetime; it is a plain HashMap, so use
     * from several threads needs outside locking.
     */
    public static HashMap<String, String> offlineGroup_map = new HashMap<String, String>();
    /**
     * Casts the static application field kept by BaseApplication; the cast throws
     * ClassCastException if the running application is some other BaseApplication subclass.
     */
    public static MyApplication getApplication() {
        return (MyApplication) BaseApplication.application;
    }
    @Override
    public int getBackgroundColor() {
        // Returns a color resource id, not a resolved ARGB value.
        return R.color.transparent;
    }
    /**
     * Cache of the current user's profile; null until getUserBean or setUserBean first runs, and
     * set back to null by cleanLoginMsg.
     */
    private UserBean userBean;

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInit();

    }

    public String getUid() {
        // Falls back to an empty string when no uid has been stored; cleanLoginMsg and
        // clearUserPref also write "" under this key.
        return PreferenceUtils.getPrefString(application, SPConstants.UID, "");
    }

    public UserBean getUserBean() {
        if (userBean==null)
            userBean = new UserBean();
        // Every call reloads each field from preferences, so edits made directly on the returned
        // bean are overwritten on the next call unless saved through setUserBean. These literal
        // keys must match the SPConstants values setUserBean writes, e.g. "username" is USERNANE
        // and "user_sex" is SEX.
        String username = PreferenceUtils.getPrefString(application, "username", "");
        String uid = PreferenceUtils.getPrefString(application, "uid", "");
        String token = PreferenceUtils.getPrefString(application, "token", "");
        String sign = PreferenceUtils.getPrefString(application, "signature", "");
        String password = PreferenceUtils.getPrefString(application, "password", "");
        String small_avatar = PreferenceUtils.getPrefString(application, "small_avatar", "");
        String large_avatar = PreferenceUtils.getPrefString(application, "large_avatar", "");
        String sex = PreferenceUtils.getPrefString(application, "user_sex", "");
        // Only the nickname falls back to the cached bean's current nick, so a nick set in memory
        // survives when none is stored; the other fields fall back to "".
        String nick = PreferenceUtils.getPrefString(application, "nickname", userBean.getNick());
        userBean.setUid(uid);
        userBean.setToken(token);
        userBean.setPhone(username);
        userBean.setSignature(sign);
        userBean.setPassword(password);
        userBean.setSmall_avatar(small_avatar);
        userBean.setLarge_avatar(large_avatar);
        userBean.setSex(sex);
        userBean.setNick(nick);
        userBean.setToken(token);
        return userBean;
    }

    public boolean isLogined() {
        String username = PreferenceUtils.getPrefString(this, "username", "");
        String password = PreferenceUtils.getPrefString(this, "password", "");
        boolean isLogined = PreferenceUtils.getPrefBoolean(this, SPConstants.ISLOGINED, false);
        // Signed in if the stored flag is true or if both username and password are non-empty;
        // e.g. flag false, username "a", password "" gives false, while flag false with both set
        // gives true.
        if (isLogined == true || (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))) {
            isLogined = true;
        }
        return isLogined;
    }

    public void cleanLoginMsg(Context mContext) {
        // Dropping the cache makes the next getUserBean build a fresh bean, so the old in-memory
        // nick cannot come back through the nickname fallback.
        userBean = null;
        PreferenceUtils.setPrefBoolean(mContext, SPConstants.ISLOGINED, false);
        PreferenceUtils.setPrefString(mContext, "uid", "");
        PreferenceUtils.setPrefString(mContext, "username", "");
        PreferenceUtils.setPrefString(mContext, "password", "");
        PreferenceUtils.setPrefString(mContext, SPConstants.NAME, "");
        PreferenceUtils.setPrefString(mContext, SPConstants.NICKNAME, "");
        PreferenceUtils.setPrefString(mContext, SPConstants.LARGE_AVATAR, "");
        PreferenceUtils.setPrefString(mContext, SPConstants.SMALL_AVATAR, "");
        PreferenceUtils.setPrefString(mContext, SPConstants.SEX, "");
        PreferenceUtils.setPrefString(mContext, SPConstants.TOKEN, "");
        PreferenceUtils.setPrefString(mContext, SPConstants.SIGNATURE, "");
    }

    public void setUserBean(UserBean userBean) {
        // A null argument is ignored; otherwise each field is merged only if non-empty, so a bean
        // carrying just a nick changes the nick and leaves uid, token and the rest untouched in
        // both cache and preferences.
        if (userBean != null) {
            if (this.userBean == null) {
                this.userBean = new UserBean();
            }
            if (!TextUtils.isEmpty(userBean.getUid())) {
                this.userBean.setUid(userBean.getUid());
                PreferenceUtils.setPrefString(application, SPConstants.UID, userBean.getUid());
            }
            if (!TextUtils.isEmpty(userBean.getToken())) {
                this.userBean.setToken(userBean.getToken());
                PreferenceUtils.setPrefString(application, SPConstants.TOKEN, userBean.getToken());
                // A non-empty token also sets the logged-in flag, which on its own makes isLogined
                // return true.
                PreferenceUtils.setPrefBoolean(application, SPConstants.ISLOGINED, true);
            }
            if (!TextUtils.isEmpty(userBean.getPhone())) {
                this.userBean.setPhone(userBean.getPhone());
                PreferenceUtils.setPrefString(application, SPConstants.USERNANE, userBean.getPhone());
            }
            if (!TextUtils.isEmpty(userBean.getPassword())) {
                this.userBean.setPassword(userBean.getPassword());
                PreferenceUtils.setPrefString(application, SPConstants.PASSWORD, userBean.getPassword());
            }
            if (!TextUtils.isEmpty(userBean.getSmall_avatar())) {
                this.userBean.setSmall_avatar(userBean.getSmall_avatar());
                PreferenceUtils.setPrefString(application, SPConstants.SMALL_AVATAR, userBean.getSmall_avatar());
            }
            if (!TextUtils.isEmpty(userBean.getLarge_avatar())) {
                this.userBean.setLarge_avatar(userBean.getLarge_avatar());
                PreferenceUtils.setPrefString(application, SPConstants.LARGE_AVATAR, userBean.getLarge_avatar());
            }
            if (!TextUtils.isEmpty(userBean.getNick())) {
                this.userBean.setNick(userBean.getNick());
                PreferenceUtils.setPrefString(application, SPConstants.NICKNAME, userBean.getNick());
            }
            if (userBean.getSignature() != null) { // empty too: the user may have cleared it
                this.userBean.setSignature(userBean.getSignature());
                PreferenceUtils.setPrefString(application, SPConstants.SIGNATURE, userBean.getSignature());
            }
            if (!TextUtils.isEmpty(userBean.getSex())) {
                PreferenceUtils.setPrefString(application, SPConstants.SEX, userBean.getSex());
                this.userBean.setSex(userBean.getSex());
            }
        }
    }

    /**
     * Clears only username, uid and password; the token, the logged-in flag, the other profile
     * keys and the cached bean stay, so isLogined still returns true if the flag was set.
     */
    public void clearUserPref() {
        PreferenceUtils.setPrefString(application, SPConstants.USERNANE, "");
        PreferenceUtils.setPrefString(application, SPConstants.UID, "");
        PreferenceUtils.setPrefString(application, SPConstants.PASSWORD, "");
    }

    /**
     * 广播消息通知
     */
    public void isplazanotify() {
        // Sends the ORDER_NOTIFY action, with no extras, to every receiver registered for it.
        Intent intent = new Intent(BroadcastAction.ORDER_NOTIFY);
        sendBroadcast(intent);

    }


    public void isplazanotify(PlazanotifyBean plazanotifyBean, boolean isRead) {
    }

    /**
     * 阅读好友请求信息
     */
    public void isnoreadpreferences() {
        PreferenceUtils.setPrefString(this, SPConstants.RED_FRIEND, "1");
    }

    public void noreadpreferencescicle() {
        Logger.d(TAG, "noreadpreferencescicle");
    }

    /**
     * 记录未阅读好友请求数
     */
    public void readPreferencesFriend(int red_friend) {
        PreferenceUtils.setPrefInt(this, SPConstants.RED_FRIEND, red_friend);
    }

    /**
     * 未阅读请求信息
     */
    public void newFriendRequest() {
        BroadcastUtils.sendFriendRequestBroadcast(this);
    }


    /**
     * 加广播更新未阅读请求消息数
     */
    public void isnoreadquanzi() {
        Intent intent = new Intent();
        intent.putExtra("newFriendRequest", "3");
        intent.putExtra("cicle", "cicle");
        intent.setAction("newFriendRequest");
        sendBroadcast(intent);

    }


    public void beiti() {
        BroadcastUtils.sendBeiTiBroadcast(this);
    }

    public void beishan() {
        Intent intent = new Intent();
        intent.setAction("beishan");
        sendBroadcast(intent);
    }

    /**
     * 更新通讯录
     */
    public void upcontactslist() {
        BroadcastUtils.sendUpdateContactBroadcast(this);
    }

    public void tongzhi(UserBean ub,
                         String msg) {
        // Always posts a type 1 notification through sendNotification, and the user and message
        // travel in its tap intent.
        sendNotification(1, msg, ub);
    }


    /******
     * jpush
     ****************************************************/
    private void JPushInit() {
        JPushInterface.init(this);
    }
    /**
     * 通知
     */
    public void sendNotification(int type, String msg, UserBean userBean) {
        NotificationManager manger = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(this);
        builder.setTicker(msg);
        builder.setContentTitle("新消息");
        builder.setContentText(msg);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.logo);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo));
        // Tapping the notification broadcasts this intent; setClass makes it explicit, so only
        // NotificationReceiver gets it, with type, user bean and message as extras.
        Intent i = new Intent("android.intent.action.NOTIFICATION_TECEIVER");
        i.setClass(this, NotificationReceiver.class);
        i.putExtra("type", type);
        i.putExtra("userbean", userBean);
        i.putExtra("msg", msg);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap on any notification still shown delivers the latest type, user and
        // message.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        // The fixed id 2 makes each new notification replace the previous one instead of stacking.
        manger.notify(2, notification);
    }

}
