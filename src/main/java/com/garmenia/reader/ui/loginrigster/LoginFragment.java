/*
 * Runs the login screen. It supports phone-and-password login and third-party login through the
 * ShareSDK QQ and Wechat platforms. Text watchers on the two input fields keep validity flags,
 * which restyle the login button and gate the password request, while the click handler sends each
 * tap to the phone login or to a platform authorisation flow. A completed QQ or Wechat
 * authorisation passes the platform user id to the typed loginHttp overload, which posts it with
 * device and push-token parameters. Both overloads, on a successful reply, store the UserBean on
 * the application, reset the local database for the returned uid, open MainActivity and finish the
 * host activity.
 */
package com.garmenia.reader.ui.loginrigster;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.and.base.util.MD5Util;
import com.and.base.util.SystemUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.sqlite.SQLiteDBService;
import com.garmenia.reader.ui.ForgetPasswordOneActivity;
import com.garmenia.reader.ui.MainActivity;
import com.garmenia.reader.utils.DownAndupLoadUtils;
import com.garmenia.reader.utils.HandlerUtils;
import com.garmenia.reader.utils.HttpUtils;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class LoginFragment extends BaseCommonFragment {
    private EditText et_telphone;
    private LinearLayout ll_password;
    private EditText et_password;
    private ImageButton ib_switch;
    private CheckBox cb_rememaber;
    private TextView tv_forget;
    private Button btn_login;
    private ImageButton ib_QQ;
    private ImageButton ib_WeiChat;
    private LinearLayout ll_buttom;

    /**
     * True means the password is currently masked: the next switch click reveals it and sets this
     * to false, and the click after that masks it again.
     */
    private boolean isShowPassword = true;
    /**
     * Both flags start false, so an empty form counts as invalid. The text watchers recompute them
     * on every edit, and they are read by loginChange and by the login click.
     */
    private boolean isPasswordVaild = false;
    private boolean isTelphoneVaild = false;
    /**
     * These three are filled only by the QQ authorisation callback and read later when the QQ
     * server reply arrives; the Wechat path never writes them.
     */
    private String nickName;
    private String Sex;
    private String HeadUrl;
    /**
     * The platform handles are kept so that every failure branch in loginHttp can call
     * removeAccount on the platform that started the attempt.
     */
    private Platform QQplatform;
    private Platform weiChatplatform;

    @Override
    protected void initView() {

        et_telphone = (EditText) baseView.findViewById(R.id.et_login_telphone);
        ll_password = (LinearLayout) baseView.findViewById(R.id.ll_password);
        et_password = (EditText) baseView.findViewById(R.id.et_login_password);
        ib_switch = (ImageButton) baseView.findViewById(R.id.ib_password_switch);
        cb_rememaber = (CheckBox) baseView.findViewById(R.id.cb_rememberpassword);
        tv_forget = (TextView) baseView.findViewById(R.id.tv_froget_password);
        btn_login = (Button) baseView.findViewById(R.id.btn_login);
        ib_QQ = (ImageButton) baseView.findViewById(R.id.ib_qq);
        ib_WeiChat = (ImageButton) baseView.findViewById(R.id.ib_webchat);
        ll_buttom = (LinearLayout) baseView.findViewById(R.id.ll_buttom);
        // The bottom bar starts invisible, and nothing in this class makes it visible again.
        ll_buttom.setVisibility(View.INVISIBLE);
        ib_QQ.setOnClickListener(this);
        ib_WeiChat.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        ib_switch.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        // The phone field is capped at 11 characters, the exact length its watcher requires; the
        // password field is capped at 12, the upper bound its watcher accepts.
        et_telphone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        et_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        // Only the wrapping layout's background changes on focus, so the field and the switch
        // button are framed together.
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    ll_password.setBackgroundResource(R.drawable.ll_theme_bg_corner_border_focused);
                else
                    ll_password.setBackgroundResource(R.drawable.ll_theme_bg_corner_border_foucse);
            }
        });
        et_telphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The phone is valid only when the trimmed text is all digits and exactly 11 long.
                // For example, "12345678901" passes, while a 10-digit entry or one with an inner
                // space fails.
                if (s != null && !TextUtils.isEmpty(s.toString()) && TextUtils.isDigitsOnly(s.toString().trim()) && s.toString().trim().length() == 11) {
                    isTelphoneVaild = true;
                } else {
                    isTelphoneVaild = false;
                }
                // Calling loginChange after every edit keeps the button style in step with both
                // flags.
                loginChange();
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed password must be 6 to 12 characters long: "abc12" (5) fails and
                // "abc123" (6) passes.
                if (s != null && !TextUtils.isEmpty(s.toString()) && s.toString().trim().length() >= 6 && s.toString().trim().length() <= 12) {
                    isPasswordVaild = true;
                } else {
                    isPasswordVaild = false;
                }
                loginChange();
            }
        });
    }

    /**
     * Only the background changes here; the button stays clickable in both states, which is why
     * the click handler checks the flags again.
     */
    private void loginChange() {
        if (isTelphoneVaild && isPasswordVaild) {
            btn_login.setBackgroundResource(R.drawable.btn_theme_bg_corner_ok);
        } else {
            btn_login.setBackgroundResource(R.drawable.btn_theme_bg_corner_normal);
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.ib_password_switch:
                // Changing the input type can move the cursor, so setSelection puts it back at the
                // end of the current text in both branches.
                if (isShowPassword) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_password.setSelection(et_password.getText().toString().length());
                    ib_switch.setImageResource(R.mipmap.password_visiable);
                    isShowPassword = false;
                } else {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_password.setSelection(et_password.getText().toString().length());
                    ib_switch.setImageResource(R.mipmap.password_invisiable);
                    isShowPassword = true;
                }
                break;
            case R.id.tv_froget_password:
                Intent intent = new Intent(getActivity(), ForgetPasswordOneActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.btn_login:
                // The phone flag is tested first, so when both fields are invalid only the phone
                // toast appears. Both values are trimmed before they are sent.
                if (!isTelphoneVaild) {
                    ToastUtil.toasts(getActivity(), getString(R.string.toast_telphone_invalid));
                } else if (!isPasswordVaild) {
                    ToastUtil.toasts(getActivity(), getString(R.string.toast_password_invalid));
                } else
                    loginHttp(et_telphone.getText().toString().trim(), et_password.getText().toString().trim());
                break;
            case R.id.ib_qq:
                qqLogin();
                break;
            case R.id.ib_webchat:
                weiChatLogin();
                break;
        }
    }

    /**
     * The loading dialog opened here stays up until a listener callback or loginHttp dismisses it.
     */
    private void qqLogin() {
        showLoadingDialog("正在登录...");
        QQplatform = ShareSDK.getPlatform(QQ.NAME);
        QQplatform.SSOSetting(false);
        //回调信息，可以在这里获取基本的授权返回的信息，但是注意如果做提示和UI操作要传到主线程handler里去执行
        QQplatform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int action, final HashMap<String, Object> res) {
                //输出所有授权信息

                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only four keys are kept, and each only when its value is a String:
                        // nickname, gender, figureurl_qq_1 and figureurl_qq_2. Every entry is
                        // printed either way.
                        if (res != null && res.size() > 0) {
                            Iterator ite = res.entrySet().iterator();
                            String SmallheadUrl = null;
                            String bigheadUrl = null;
                            while (ite.hasNext()) {
                                Map.Entry entry = (Map.Entry) ite.next();
                                Object key = entry.getKey();
                                Object value = entry.getValue();
                                if (key.equals("nickname")) {
                                    if (value instanceof String)
                                        nickName = (String) value;
                                } else if (key.equals("gender")) {
                                    if (value instanceof String)
                                        Sex = (String) value;
                                } else if (key.equals("figureurl_qq_1")) {
                                    if (value instanceof String)
                                        SmallheadUrl = (String) value;
                                } else if (key.equals("figureurl_qq_2")) {
                                    if (value instanceof String)
                                        bigheadUrl = (String) value;
                                }
                                System.out.println(key + "： " + value);
                            }
                            // The figureurl_qq_2 URL is preferred. If it is empty, HeadUrl takes
                            // figureurl_qq_1, which stays null when that key was absent.
                            if (!TextUtils.isEmpty(bigheadUrl))
                                HeadUrl = bigheadUrl;
                            else
                                HeadUrl = SmallheadUrl;
                            // Type 1 marks this as a QQ login; the platform's stored user id
                            // becomes the openid parameter in loginHttp.
                            loginHttp(1, platform.getDb().getUserId());
                        } else {
                            // An empty or null result map ends the attempt here without any server
                            // request.
                            dismissLoadingDialog();
                            ToastUtil.toasts(getActivity(), "获取用户数据失败");
                        }
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // Dropping the platform's stored account on error or cancel means the next tap
                // starts a fresh authorisation instead of reusing cached credentials.
                if (platform != null) {
                    platform.removeAccount(true);
                }
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtil.toasts(getActivity(), "授权失败");
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (platform != null) {
                    platform.removeAccount(true);
                }
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtil.toasts(getActivity(), "取消授权");
                    }
                });
            }
        });
        QQplatform.showUser(null);
    }

    /**
     * This mirrors qqLogin, except that no profile fields are captured. The completion body also
     * runs directly inside the callback rather than being posted to the main handler.
     */
    private void weiChatLogin() {
        showLoadingDialog("正在登录...");
        weiChatplatform = ShareSDK.getPlatform(Wechat.NAME);
        weiChatplatform.SSOSetting(false);
        //回调信息，可以在这里获取基本的授权返回的信息，但是注意如果做提示和UI操作要传到主线程handler里去执行
        weiChatplatform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, final HashMap<String, Object> res) {
                //输出所有授权信息
                if (res != null && res.size() > 0) {
                    Iterator<Map.Entry<String, Object>> ite = res.entrySet().iterator();
                    while (ite.hasNext()) {
                        Map.Entry<String, Object> entry = ite.next();
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        System.out.println(key + "： " + value);
                    }
                    // Type 2 marks a Wechat login; loginHttp sends this id as the code parameter.
                    loginHttp(2, platform.getDb().getUserId());
                } else {
                    dismissLoadingDialog();
                    ToastUtil.toasts(getActivity(), "获取用户数据失败");
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                if (platform != null) {
                    platform.removeAccount(true);
                }
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtil.toasts(getActivity(), "授权失败");
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (platform != null) {
                    platform.removeAccount(true);
                }
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtil.toasts(getActivity(), "取消授权");
                    }
                });

            }
        });
        weiChatplatform.showUser(null);
    }

    /**
     * Type 1 is QQ. Any other value is treated as Wechat for account cleanup, but only type 2 sets
     * a URL. An empty platform id dismisses the dialog and drops the account without sending a
     * request or showing a toast.
     */
    private void loginHttp(final int type, String platformUserId) {
        if (TextUtils.isEmpty(platformUserId)) {
            dismissLoadingDialog();
            if (type == 1) {
                if (QQplatform != null) {
                    QQplatform.removeAccount(true);
                }
            } else {
                if (weiChatplatform != null) {
                    weiChatplatform.removeAccount(true);
                }
            }
        } else {
            // If the package lookup throws, channel stays at its initial value and is still sent
            // as downfrom.
            String channel = "";
            try {
                ApplicationInfo appInfo = getActivity().getPackageManager()
                        .getApplicationInfo(getActivity().getPackageName(),
                                PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String url = "";
            List<Param> params = new ArrayList<>();
            // Both platforms post to their own endpoint under HttpUrls.BaseUrl. QQ sends the id as
            // openid and Wechat sends it as code; the device parameters after this are shared.
            if (type == 1) {
                params.add(new Param("openid", platformUserId));
                url = HttpUrls.BaseUrl + "users/login/qq";
            } else if (type == 2) {
                url = HttpUrls.BaseUrl + "users/login/weixin";
                params.add(new Param("code", platformUserId));
            }
            params.add(new Param("push_token", JPushInterface.getRegistrationID(getActivity())));
            params.add(new Param("downfrom", channel));
            params.add(new Param("os", "android"));
            params.add(new Param("sdkversion", Build.VERSION.SDK_INT + ""));
            params.add(new Param("model", SystemUtils.getDeviceName(getActivity())));
            params.add(new Param("version", SystemUtils.getVersionName(getActivity())));

            // The parameter list passes through CommonHttpParams.getLoginSortParams before it is
            // posted, and the response is parsed as a ResultBean wrapping a UserBean.
            HttpUtils.postAsyn(url, CommonHttpParams.getLoginSortParams(params), new ResultCallback<ResultBean<UserBean>>() {
                @Override
                public void onError(Request request, Exception e) {
                    // A transport error drops the account of the platform that started the
                    // attempt, so a retry authorises again. The failure message comes from the
                    // exception.
                    if (type == 1) {
                        if (QQplatform != null) {
                            QQplatform.removeAccount(true);
                        }
                    } else {
                        if (weiChatplatform != null) {
                            weiChatplatform.removeAccount(true);
                        }
                    }
                    ToastUtil.toasts(getActivity(), "登录失败:" + e.getLocalizedMessage());
                    dismissLoadingDialog();
                }

                @Override
                public void onResponse(ResultBean<UserBean> response) {
                    dismissLoadingDialog();
                    // Success requires both a result code of 1 and a non-null data payload;
                    // anything else goes to the error branch below.
                    if (response.getResult() == 1 && response.getData() != null) {
                        try {
                            UserBean userBean = response.getData();
                            // This step applies only to QQ. When the server returns a non-empty
                            // flag, it is parsed as an int and stored, along with the profile
                            // captured in the QQ callback, on the DownAndupLoadUtils singleton. A
                            // non-numeric flag throws and lands in the catch below.
                            if (type == 1) {
                                if (!TextUtils.isEmpty(userBean.getFlag())) {
                                    DownAndupLoadUtils.getInstance().setFlag(Integer.parseInt(userBean.getFlag()));
                                    DownAndupLoadUtils.getInstance().setSex(Sex);
                                    DownAndupLoadUtils.getInstance().setUrl(HeadUrl);
                                    DownAndupLoadUtils.getInstance().setNickName(nickName);
                                }
                                // Blank server fields are filled from the QQ profile. Both avatar
                                // sizes fall back to the same HeadUrl chosen earlier.
                                if (TextUtils.isEmpty(userBean.getNick())) {
                                    userBean.setNick(nickName);
                                }
                                if (TextUtils.isEmpty(userBean.getSex())) {
                                    userBean.setSex(Sex);
                                }
                                if (TextUtils.isEmpty(userBean.getSmall_avatar())) {
                                    userBean.setSmall_avatar(HeadUrl);
                                }
                                if (TextUtils.isEmpty(userBean.getLarge_avatar())) {
                                    userBean.setLarge_avatar(HeadUrl);
                                }
                            }
                            // The order is: store the user, clear the database service, initialise
                            // it for the returned uid, then open MainActivity and finish this
                            // activity.
                            MyApplication.getApplication().setUserBean(userBean);// 保存当前登录用户信息
                            SQLiteDBService.clear();
                            SQLiteDBService.initLoginUserId(response.getData().getUid());// 初始化账号数据库
                            startActivity(new Intent(context, MainActivity.class));
                            getActivity().finish();
                        } catch (Exception e) {
                            // Any exception after success drops the platform account and only
                            // prints the trace. The dialog is already dismissed and no toast is
                            // shown, so the user stays on this screen.
                            if (type == 1) {
                                if (QQplatform != null) {
                                    QQplatform.removeAccount(true);
                                }
                            } else {
                                if (weiChatplatform != null) {
                                    weiChatplatform.removeAccount(true);
                                }
                            }
                            e.printStackTrace();
                        }
                    } else {
                        // A non-success reply also drops the platform account, then shows the
                        // message from the response's error object.
                        if (type == 1) {
                            if (QQplatform != null) {
                                QQplatform.removeAccount(true);
                            }
                        } else {
                            if (weiChatplatform != null) {
                                weiChatplatform.removeAccount(true);
                            }
                        }
                        ToastUtil.toasts(getActivity(), response.getError().getMsg());
                    }
                }
            });
        }
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    /**
     * The click handler always calls this with trimmed fields. If either value is empty, nothing
     * happens at all: no dialog and no toast. Unlike the platform path, the dialog is opened here
     * rather than by the caller.
     */
    private void loginHttp(String username, final String password) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            showLoadingDialog("登录中...");
            String channel = "";
            try {
                ApplicationInfo appInfo = getActivity().getPackageManager()
                        .getApplicationInfo(getActivity().getPackageName(),
                                PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            List<Param> params = new ArrayList<>();
            params.add(new Param("username", username));
            // The password is sent as the lower-cased MD5 hex of the trimmed input. The unhashed
            // value stays captured in the callback for use after the reply.
            params.add(new Param("passwd", MD5Util.getMd5String(password)
                    .toLowerCase()));
            params.add(new Param("push_token", JPushInterface
                    .getRegistrationID(getActivity())));
            params.add(new Param("downfrom", channel));
            params.add(new Param("os", "android"));
            params.add(new Param("sdkversion", Build.VERSION.SDK_INT + ""));
            params.add(new Param("model", SystemUtils.getDeviceName(getActivity())));
            params.add(new Param("version", SystemUtils.getVersionName(getActivity())));
            HttpUtils.postAsyn(HttpUrls.BaseUrl + "users/login",
                    CommonHttpParams.getLoginSortParams(params),
                    new ResultCallback<ResultBean<UserBean>>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            ToastUtil.toasts(getActivity(),
                                    "登录失败:" + e.getLocalizedMessage());
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onResponse(ResultBean<UserBean> response) {
                            dismissLoadingDialog();
                            if (response.getResult() == 1 && response.getData() != null) {
                                try {
                                    UserBean userBean = response.getData();
                                    // On success, the submitted username is stored as the phone
                                    // and the unhashed password is stored on the UserBean before
                                    // it is saved on the application.
                                    if (userBean != null) {
                                        userBean.setPhone(username);
                                        userBean.setPassword(password);
                                    }
                                    MyApplication.getApplication().setUserBean(
                                            userBean);// 保存当前登录用户信息

                                    // The database service is cleared and initialised for the
                                    // returned uid before MainActivity starts, the same order as
                                    // the platform path.
                                    SQLiteDBService.clear();
                                    SQLiteDBService.initLoginUserId(response.getData()
                                            .getUid());// 初始化帐号数据库
                                    startActivity(new Intent(context, MainActivity.class));
                                    getActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A non-success reply only shows the server's error message; there
                                // is no platform account to drop on this path.
                                ToastUtil.toasts(getActivity(), response.getError().getMsg());
                            }
                        }
                    });
        }
    }
}
