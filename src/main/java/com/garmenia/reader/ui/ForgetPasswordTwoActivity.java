/*
 * Second step of the flow. It takes the phone, the verification code and the type from
 * ForgetPasswordOneActivity, lets the user enter a new password twice, and posts the phone, the
 * code and the MD5 of the password to the verify-code reset endpoint. Two watchers keep
 * isPasswordVaild and isRepasswordVaild in step with a 6-to-12-character rule, and sureChange
 * restyles the Sure button from both. When the reset succeeds with type 0, the login screen opens.
 * With type 1, a logout request follows, and its success clears saved login data, QQ and WeChat
 * accounts and XMPP state, finishes all activities and opens the login screen.
 */
package com.garmenia.reader.ui;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.and.base.util.Logger;
import com.and.base.util.MD5Util;
import com.and.base.util.ToastUtil;
import com.and.base.util.systembartint.SystemBarTintManager;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.statusbar.StatusBarUtil;
import com.garmenia.reader.utils.HttpUtils;
import com.garmenia.reader.utils.StatusBarUtils;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ForgetPasswordTwoActivity extends BaseCommonAcitivty {
    private Context mContext;
    private ImageButton ib_back;
    private TextView tv_Title;
    private Button btn_Sure;
    private EditText et_password, et_repassword;
    /**
     * Phone from step one; it is sent unchanged as the phone parameter of the reset request.
     */
    private String telphone;
    /**
     * Verification code from step one; it is sent unchanged as the code parameter, and this screen
     * never checks it.
     */
    private String verifyCode;
    private boolean isPasswordVaild = false;
    private boolean isRepasswordVaild = false;
    /**
     * 0 means forgot password and 1 means change password. It picks the title, the success path
     * and the failure toast.
     */
    private int type = 0;
    /**
     * Same meaning as in step one: 0 lets setStatusBar apply the primary colour, and values above
     * 0 other than 3 get the white tint in onCreate.
     */
    private int statusBarMode=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setSwipeBackEnable(true);
        statusBarMode = StatusBarUtils.StatusBarLightMode(this);
        if (statusBarMode>0&&statusBarMode != 3) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.white));
        }
        setContentView(R.layout.activity_forgetpasswordtwo);
        mContext=this;
        // The extras are read before initView because initView sets the title from type.
        Intent intent=getIntent();
        if (intent!=null){
            telphone=intent.getStringExtra("telphone");
            verifyCode=intent.getStringExtra("verify");
            type=intent.getIntExtra("type",0);
        }
        initTitleView();
        initView();
    }


    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void setStatusBar() {
        if(statusBarMode==0){
            StatusBarUtil.setColorForSwipeBack(this, getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    protected void initView() {
        tv_Title=(TextView)findViewById(R.id.tv_title);
        // A type other than 0 or 1 leaves the layout's own title text.
        if (type==0){
            tv_Title.setText("忘记密码");
        }else if (type==1){
            tv_Title.setText("修改密码");
        }
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        et_password = (EditText) findViewById(R.id.et_password);
        et_repassword = (EditText) findViewById(R.id.et_password_again);
        btn_Sure = (Button) findViewById(R.id.btn_Sure);
        // Both fields are capped at 12 characters, the upper bound of the watchers' 6-to-12 test.
        InputFilter[] filters = {new InputFilter.LengthFilter(12)};
        et_password.setFilters(filters);
        et_repassword.setFilters(filters);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is measured after trimming, so " abcde " counts 5 and is invalid, while
                // "abcdef" counts 6 and is valid.
                if (s != null && !TextUtils.isEmpty(s.toString()) && s.toString().trim().length() >= 6 && s.toString().trim().length() <= 12) {
                    isPasswordVaild = true;
                } else {
                    isPasswordVaild = false;
                }
                sureChange();
            }
        });
        et_repassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the first field. Whether the two entries match is checked only in
                // click.
                if (s != null && !TextUtils.isEmpty(s.toString()) && s.toString().trim().length() >= 6 && s.toString().trim().length() <= 12) {
                    isRepasswordVaild = true;
                } else {
                    isRepasswordVaild = false;
                }
                sureChange();
            }
        });
        ib_back.setOnClickListener(this);
        btn_Sure.setOnClickListener(this);

    }

    /**
     * Only restyles the button; click repeats every check before sending.
     */
    private void sureChange() {

        if (isPasswordVaild && isRepasswordVaild) {
            btn_Sure.setBackgroundResource(R.drawable.btn_theme_bg_corner_ok);
        } else {
            btn_Sure.setBackgroundResource(R.drawable.btn_theme_bg_corner_normal);
        }

    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_Sure:
                // Checks run in order: first field length, then second field length, then trimmed
                // equality. The mismatch toast therefore appears only when both lengths are valid.
                if (!isPasswordVaild) {
                    ToastUtil.toasts(mContext, getString(R.string.toast_password_invalid));
                } else if (!isRepasswordVaild) {
                    ToastUtil.toasts(mContext, getString(R.string.toast_repassword_invalid));
                } else if (!et_password.getText().toString().trim().equals(et_repassword.getText().toString().trim())) {
                    ToastUtil.toasts(mContext, getString(R.string.toast_password_invalid1));
                } else {
                    resetPassword();
                }
                break;
        }
    }

    /**
     * Shows a loading dialog before posting, and the callbacks dismiss it on completion.
     */
    private void resetPassword() {
        showLoadingDialog("稍等...");
        List<Param> params = new ArrayList<>();
        params.add(new Param("phone", telphone));
        // The password is trimmed, MD5-hashed and lowercased, so the server gets lowercase hex
        // rather than the typed text.
        params.add(new Param("passwd", MD5Util.getMd5String(et_password.getText().toString().trim()).toLowerCase()));
        params.add(new Param("code", verifyCode));
        // Parameters are sorted by CommonHttpParams.getSortParams. The reset endpoint pairs the
        // phone with the code from step one.
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "users/verifycode/reset_passwd", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissLoadingDialog();
                ToastUtil.toasts(mContext, "找回密码失败，请稍后重试");
                Logger.i("lx", e.getMessage());
            }

            @Override
            public void onResponse(ResultBean<Object> response) {
                // Result 1 means the reset succeeded, and the next step depends on type.
                if (response.getResult() == 1) {
                    if (type==1){
                        // In the change-password flow, the current session is logged out with an
                        // empty parameter list, and the loading dialog stays up until that second
                        // request finishes.
                        HttpUtils.postAsyn(HttpUrls.BaseUrl + "users/logout", CommonHttpParams.getSortParams(new ArrayList<Param>()), new ResultCallback<ResultBean<Object>>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                dismissLoadingDialog();
                                ToastUtil.toasts(mContext,e.getLocalizedMessage());
                            }

                            @Override
                            public void onResponse(ResultBean<Object> response) {
                                dismissLoadingDialog();
                                // Cleanup runs only when the logout result is 1 and carries data.
                                // Otherwise an error message is shown if there is one, and the
                                // dialog simply closes.
                                if (response.getResult() == 1&&response.getData()!=null) {
                                    ToastUtil.toasts(mContext, "修改密码成功");
                                    // Clears saved login data, removes the QQ and WeChat accounts,
                                    // clears XMPP state and finishes all activities before it
                                    // starts LoginActivity.
                                    if(mContext instanceof AppCompatActivity) {
                                        MyApplication.getApplication().cleanLoginMsg(mContext);
                                        Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                                        qqPlatform.removeAccount(true);
                                        Platform wechatPlatform=ShareSDK.getPlatform(Wechat.NAME);
                                        wechatPlatform.removeAccount(true);
                                        XmppMSGManager.getInstence().clear();
                                        MyApplication.getApplication().finishAllActis();
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        // CLEAR_TOP closes any activities above an existing
                                        // LoginActivity in its task. NEW_TASK lets the start go
                                        // through mContext, which may already be finishing.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(intent);
                                    }
                                } else if(response.getError()!=null){
                                    ToastUtil.toasts(mContext, response.getError().getMsg());
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });
                    }else if (type==0){
                        // The forgot-password flow skips logout; it closes the dialog and opens
                        // the login screen directly.
                        dismissLoadingDialog();
                        ToastUtil.toasts(mContext, "找回密码成功");
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else if(response.getError()!=null&&!TextUtils.isEmpty(response.getError().getMsg())){
                    dismissLoadingDialog();
                    ToastUtil.toasts(mContext, response.getError().getMsg());
                }else{
                    dismissLoadingDialog();
                    if (type==0){
                        ToastUtil.toasts(mContext, "找回密码失败，请稍后重试");
                    }else if (type==1){
                        ToastUtil.toasts(mContext, "修改密码失败，请稍后重试");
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
