/*
 * Runs the user's session against the app server: it logs in from stored phone credentials or a
 * QQ/WeChat identity, then signs into the XMPP messaging layer, logs out, and fetches the profile.
 * Each login request posts device details and the push registration id. On a good reply the user
 * is stored in MyApplication and SharedPreferences before loginXmpp, which reads the uid and
 * UserBean from the application, so storing must come first. A rejected login sends the user back
 * to LoginActivity, stops XmppService and finishes the current Activity. Static helpers also ask
 * the server whether the app may run and report device info and GPS position.
 */
package com.garmenia.reader.abase.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.and.base.util.Logger;
import com.and.base.util.MD5Util;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.SystemUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.constants.HttpUrls;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.service.XmppService;
import com.garmenia.reader.ui.LoginActivity;
import com.garmenia.reader.ui.MainActivity;
import com.garmenia.reader.utils.HttpUtils;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.xmpp.net.protocol.xmpp.data.DeviceInfo;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppData;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class LoginUtils {
    /**
     * Shared instance whose context is replaced on every getInstance call, so callbacks use
     * whichever context was passed most recently, not the one active when the request was sent.
     */
    private static LoginUtils loginUtils;
    private static final String TAG = LoginUtils.class.getSimpleName();
    private Context context;
    private Handler handler;

    private LoginUtils(Context context) {
        this.context = context;
        // The handler is bound to the main looper of the first context given; later contexts do
        // not change it.
        this.handler = new Handler(context.getMainLooper());
    }

    public static LoginUtils getInstance(Context context) {

        if (loginUtils == null) {
            loginUtils = new LoginUtils(context);
        }
        // Reassigned even when the instance already exists, so each caller's context is used for
        // preferences, toasts and starting activities.
        loginUtils.context = context;
        return loginUtils;
    }

    public void login() {
        Logger.i("lx", "手动登录。。。。。。");
        String username = PreferenceUtils.getPrefString(context, "username", "");
        String password = PreferenceUtils.getPrefString(context, "password", "");

        // Both ShareSDK platform records are read up front, even when phone credentials end up
        // being used.
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        Platform weichat = ShareSDK.getPlatform(Wechat.NAME);
        String QQopenId = qq.getDb().getUserId();
        String weichatopenId = weichat.getDb().getUserId();
        // Priority is fixed: a saved username and password win, then a QQ user id, then a WeChat
        // one, and with none stored no request is made. E.g. an empty password with a stored QQ id
        // leads to loginHttp(1, id).
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            loginByPhone(username, password);
        } else if (!TextUtils.isEmpty(QQopenId)) {
            loginHttp(1,QQopenId);
        } else if (!TextUtils.isEmpty(weichatopenId)) {
            loginHttp(2,weichatopenId);
        }
    }

    /**
     * type 1 selects the QQ endpoint and sends credential as openid; type 2 selects the WeChat
     * endpoint and sends it as code. An empty credential sends nothing.
     */
    private void loginHttp(final int type,String credential) {
        if(!TextUtils.isEmpty(credential)){
            String url = "";
            String channel = "";
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
              // The channel comes from the manifest meta-data key UMENG_CHANNEL; if the package
              // lookup fails it stays "" and is still sent as downfrom.
              channel = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            List<Param> params = new ArrayList<>();
            if(type == 1) {
                params.add(new Param("openid",credential));
                url = HttpUrls.BaseUrl + "users/login/qq";
            } else if(type == 2) {
                url = HttpUrls.BaseUrl + "users/login/weixin";
                params.add(new Param("code",credential));
            }
            // Device description shared by the login requests: push registration id, channel, OS,
            // SDK level as text (e.g. 30 becomes "30"), model and app version.
            params.add(new Param("push_token", JPushInterface.getRegistrationID(context)));
            params.add(new Param("downfrom", channel));
            params.add(new Param("os", "android"));
            params.add(new Param("sdkversion",Build.VERSION.SDK_INT+""));
            params.add(new Param("model", SystemUtils.getDeviceName(context)));
            params.add(new Param("version", SystemUtils.getVersionName(context)));
            HttpUtils.postAsyn(url, CommonHttpParams.getLoginSortParams(params), new ResultCallback<ResultBean<UserBean>>() {


                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(ResultBean<UserBean> response) {
                    // Success needs both result 1 and non-null data; the UserBean is stored before
                    // loginXmpp because that method reads its token.
                    if (response.getResult() == 1 && response.getData() != null) {
                        UserBean userBean = null;
                        try {
                            userBean = response.getData();
                            MyApplication.getApplication().setUserBean(userBean);
                            // An exception from storing the user or starting XMPP is printed and
                            // swallowed, and the caller gets no further signal.
                            loginXmpp();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    } else {
                        // On rejection the server's message is toasted and the platform's stored
                        // account is removed; type 1 clears QQ, and any other type clears WeChat.
                        ToastUtil.toasts(context, response.getError().getMsg());
                        if(type == 1) {
                            ShareSDK.getPlatform(QQ.NAME).removeAccount(true);
                        } else {
                            ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
                        }
                        Intent intent = new Intent(context, LoginActivity.class);
                        // CLEAR_TOP removes activities above an existing LoginActivity, and
                        // NEW_TASK is needed because the context may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        // The XMPP service is stopped and an Activity context is finished, so the
                        // user is left on the login screen.
                        Intent serviceIntent = new Intent(context, XmppService.class);
                        context.stopService(serviceIntent);
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }

                }

            });
        }


    }

    /**
     * Same request shape as loginHttp, but posted to users/login with the username and a hashed
     * password instead of a third-party id.
     */
    private void loginByPhone(String username,String password) {
        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
            String channel = "";
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                 channel = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Logger.e(TAG, "JPushInterface token=====" + JPushInterface.getRegistrationID(context));
            List<Param> params = new ArrayList<>();
            params.add(new Param("username", username));
            // The server receives only the lower-cased MD5Util digest, not the plain password.
            params.add(new Param("passwd", MD5Util.getMd5String(password).toLowerCase()));
            params.add(new Param("push_token", JPushInterface.getRegistrationID(context)));
            params.add(new Param("downfrom", channel));
            params.add(new Param("os", "android"));
            params.add(new Param("sdkversion",Build.VERSION.SDK_INT+""));
            params.add(new Param("model", SystemUtils.getDeviceName(context)));
            params.add(new Param("version", SystemUtils.getVersionName(context)));
            BcjmHttp.postAsyn(HttpUrls.BaseUrl + "users/login", CommonHttpParams.getLoginSortParams(params), new ResultCallback<ResultBean<UserBean>>() {


                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(ResultBean<UserBean> response) {

                    // On success the username, uid and token go to preferences and the phone and
                    // password are copied onto the UserBean; setUserBean must run before the
                    // getUserBean() calls and loginXmpp.
                    if (response.getResult() == 1 && response.getData() != null) {

                          /*
                            保存用户信息记录
                             */
                        PreferenceUtils.setPrefString(context, "username", username);
                        PreferenceUtils.setPrefString(context, "uid", response.getData().getUid());
                        PreferenceUtils.setPrefString(context, "token", response.getData().getToken());
                        MyApplication.getApplication().setUserBean(response.getData());
                        MyApplication.getApplication().getUserBean().setPhone(username);
                        MyApplication.getApplication().getUserBean().setPassword(password);
                        loginXmpp();

                    } else {
                        // Failure handling matches loginHttp, except that no third-party account
                        // is removed.
                        ToastUtil.toasts(context,response.getError().getMsg());
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        Intent serviceIntent = new Intent(context,XmppService.class);
                        context.stopService(serviceIntent);
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }

                }

            });

        }

    }

    /**
     * Builds the XMPP login from the server address and port in HttpUrls plus the constants "ai"
     * and 50, with the application's uid as username and the current UserBean's token, so a
     * UserBean must already be set or getToken fails. The DeviceInfo is sent as freshly
     * constructed, with no fields set here.
     */
    public void loginXmpp() {
        XmppData xmppData=new XmppData(HttpUrls.BaseImUrl,HttpUrls.IMPort,"ai",50);
        xmppData.setUsername(MyApplication.getApplication().getUid());
        xmppData.setToken(MyApplication.getApplication().getUserBean().getToken());
        DeviceInfo deviceInfo=new DeviceInfo();
        xmppData.setDevInfo(deviceInfo);
        XmppMSGManager.getInstence().xmppLogin(context, xmppData);
        NotificationManager nManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all of this app's shown notifications once the XMPP login has been started.
        nManager.cancelAll();
    }

    /**
     * The local session is torn down only when a response arrives, whatever its result; on a
     * request error only a toast is shown and the local state stays as it was.
     */
    public void loginout(final Context context) {

        List<Param> params = new ArrayList<Param>();
        params.addAll(CommonHttpParams.getParams(context));
        BcjmHttp.getAsyn(HttpUrls.BaseUrl + "users/logout", params, new ResultCallback<ResultBean<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(context, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<String> response) {
                // MainActivity.instance is a static reference, finished first so the back stack
                // cannot return to it.
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }
                // Clearing username and password stops login() from choosing phone login later;
                // the QQ and WeChat ids are not touched here.
                PreferenceUtils.setPrefString(context, "uid", "");
                PreferenceUtils.setPrefString(context, "username", "");
                PreferenceUtils.setPrefString(context, "password", "");
                PreferenceUtils.setPrefBoolean(context, "islogined", false);
                XmppMSGManager.getInstence().xmppLogOff();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * 后台控制手机访问服务端使用
     */
    public static void checkAppEnable(final Activity activity) {
        // Asks the media server whether this app may be used and shows its message: code 1 gives a
        // long toast, 2 a dismissible dialog, and 3 a non-cancelable dialog whose only button
        // quits the app.
        List<Param> params = new ArrayList<>();
        params.add(new Param("app","meikemeizu"));
        BcjmHttp.getAsyn(HttpUrls.BaseMediaUrl + "/AppService", params, new ResultCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // If "code" is missing or not a number, the exception is printed and code stays 0,
                // so nothing is shown; a valid code with a bad "msg" shows a null message.
                int code = 0;
                String msg = null;
                try {
                    code = response.get("code").getAsInt();
                    msg = response.get("msg").getAsString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (code) {
                    case 1://允许使用，Toast 提示信息
                        ToastUtil.toastL(activity, msg);
                        break;
                    case 2://允许使用，提示信息
                        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                        dialog.show();
                        break;
                    case 3://不允许使用，提示信息
                        // setCancelable(false) means back cannot dismiss this dialog, so the
                        // button's quitApp is the only way out.
                        dialog = new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyApplication.getInstance().quitApp();
                            }
                        }).create();
                        dialog.show();
                        break;
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    /**
     * 上传APP信息
     */
    public static void upLoadAppInfo(Activity activity) {
        // Reports device and app details; the push registration id goes under the key token here,
        // while the login calls send it as push_token. The result is only logged.
        String channel = "";
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);
             channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        List<Param> params = new ArrayList<>();
        params.add(new Param("token", JPushInterface.getRegistrationID(activity)));
        params.add(new Param("sdkversion",Build.VERSION.SDK_INT+""));
        params.add(new Param("downfrom", channel));
        params.add(new Param("os", "android"));
        params.add(new Param("model", SystemUtils.getDeviceName(activity)));
        params.add(new Param("version", SystemUtils.getVersionName(activity)));
        BcjmHttp.postAsyn(HttpUrls.BaseUrl + "user/uploadsystem.action", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.d(TAG, "上传app信息失败");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    Logger.d(TAG, "上传app信息成功");
                } else {
                    Logger.d(TAG, "上传app信息失败");
                }
            }
        });
    }

    /**
     * 上传GPS信息
     */
    public static void uploadGPS(Context context, double lat, double lng) {
        // Sends longitude as lon and latitude as lat, each turned into text by string
        // concatenation (e.g. 31.23 becomes "31.23"); success or failure is only logged.
        List<Param> params = new ArrayList<>();
        params.add(new Param("lon", lng + ""));
        params.add(new Param("lat", lat + ""));
        BcjmHttp.postAsyn(HttpUrls.BaseUrl + "user/gps.action", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.d(TAG, "上传GPS信息失败");
            }

            @Override
            public void onResponse(ResultBean<String> response) {
                if (response.getResult() == 1) {
                    Logger.d(TAG, "上传GPS信息成功");
                } else {
                    Logger.d(TAG, "上传GPS信息失败");
                }
            }
        });
    }

    /**
     * Each argument is left out when empty, so with both empty an empty list is passed to
     * getSortParams and posted to users/login.
     */
    public void loginByWx(String code, String unionid) {
        List<Param> params = new ArrayList<>();
        if (!TextUtils.isEmpty(code)) {
            params.add(new Param("code", code));
        }
        if (!TextUtils.isEmpty(unionid)) {
            params.add(new Param("unionid", unionid));
        }
        BcjmHttp.postAsyn(HttpUrls.BaseUrl + "users/login", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(context, "登录失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                // On result 1 the data must hold uid, vcard and unionid; vcard is read only as an
                // integer, and an absent field throws inside the callback before any preference is
                // written.
                if (response.getResult() == 1) {
                    JsonObject data = response.getData();
                    String uid = data.get("uid").getAsString();
                    data.get("vcard").getAsInt();
                    String returnedUnionid = data.get("unionid").getAsString();
                    PreferenceUtils.setPrefString(context, "uid", uid);
                    PreferenceUtils.setPrefString(context, "unionid", returnedUnionid);
                    // Only uid and unionid are stored; loginXmpp still needs a UserBean already
                    // held by the application, because this path does not set one.
                    loginXmpp();
                } else {
                    // Failure handling matches loginByPhone: toast, back to LoginActivity, stop
                    // XmppService, finish an Activity context.
                    String errMsg = response.getError().getMsg();
                    ToastUtil.toasts(context, errMsg);
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    Intent serviceIntent = new Intent(context,XmppService.class);
                    context.stopService(serviceIntent);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Posts the QQ openid to users/login; an empty openid sends nothing.
     */
    public void loginByQq(String openid) {
        if(!TextUtils.isEmpty(openid)){
            List<Param> params = new ArrayList<>();
            params.add(new Param("openid", openid));
            BcjmHttp.postAsyn(HttpUrls.BaseUrl + "users/login", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
                @Override
                public void onError(Request request, Exception e) {
                    ToastUtil.toasts(context, "登录失败！");
                }

                @Override
                public void onResponse(ResultBean<JsonObject> response) {
                    if (response.getResult() == 1) {
                        JsonObject data = response.getData();
                        String uid = data.get("uid").getAsString();
                        data.get("vcard").getAsInt();
                        // Only the uid is kept; like loginByWx, this path relies on an existing
                        // UserBean when loginXmpp runs.
                        PreferenceUtils.setPrefString(context, "uid", uid);
                        loginXmpp();
                    } else {
                        String errMsg = response.getError().getMsg();
                        ToastUtil.toasts(context, errMsg);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        Intent serviceIntent = new Intent(context,XmppService.class);
                        context.stopService(serviceIntent);
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Loads the profile for the uid saved in preferences, sending user_id as "" if none is saved.
     * A good reply replaces the application's UserBean, and anything else is only logged.
     */
    public void getUserInfo(){
        List<Param> params = new ArrayList<>();
        params.add(new Param("user_id", PreferenceUtils.getPrefString(context, "uid", "")));
        BcjmHttp.postAsyn(HttpUrls.BaseUrl + "users/detail_info",
                CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<UserBean>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Logger.e(TAG, "获取个人信息失败:" + e.getMessage());

                    }

                    @Override
                    public void onResponse(ResultBean<UserBean> response) {
                        if (response.getResult() == 1 && response.getData() != null) {
                            MyApplication.getApplication().setUserBean(response.getData());
                        } else {
                            // The error object may be absent, so it is checked before its message
                            // is logged.
                            if (response.getError() != null) {
                                Logger.e(TAG, "获取个人资料失败:" + response.getError().getMsg());
                            }
                        }


                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
}
