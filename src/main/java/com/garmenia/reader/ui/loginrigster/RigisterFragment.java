/*
 * Registers a new account from a phone number, an SMS code and a password. Four text watchers each
 * keep a validity flag and call rigisterChange to restyle the register button. click either
 * requests a code or, after rechecking the flags and that both passwords match, calls register. A
 * successful code request runs mRunnable on a fresh HandlerThread, which sends handler one message
 * a second so the code button shows a countdown. A successful registration stores the user, resets
 * the local database for the new uid and opens MainActivity.
 */
package com.garmenia.reader.ui.loginrigster;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.util.MD5Util;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.ui.BaseCommonFragment;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.sqlite.SQLiteDBService;
import com.garmenia.reader.ui.MainActivity;
import com.garmenia.reader.utils.HttpUtils;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class RigisterFragment extends BaseCommonFragment {
    private EditText et_telphone, et_verify, et_password, et_repassword;
    private LinearLayout ll_verify;
    private TextView tv_send_Verify;
    private Button btn_Rigister;

    /**
     * Validity of each field as its text watcher last judged it. All start false, so the button
     * starts in its normal style and the register click refuses until each field has been filled
     * in.
     */
    private boolean isTelphoneVaild = false, isPasswordVaild = false, isVerify = false, isRepasswordVaild = false;

    @Override
    protected void initView() {
        et_telphone = (EditText) baseView.findViewById(R.id.et_rigster_telphone);
        et_verify = (EditText) baseView.findViewById(R.id.et_verify);
        et_password = (EditText) baseView.findViewById(R.id.et_password);
        et_repassword = (EditText) baseView.findViewById(R.id.et_password_again);
        tv_send_Verify = (TextView) baseView.findViewById(R.id.tv_get_code);
        ll_verify = (LinearLayout) baseView.findViewById(R.id.ll_verify);
        btn_Rigister = (Button) baseView.findViewById(R.id.btn_rigster);

        // These filters cap the raw input at 11 and 12 characters, while the watchers below judge
        // the trimmed text.
        et_telphone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        et_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        et_repassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});

        // Swaps the border drawable of ll_verify as the code field gains or loses focus; no other
        // field has a focus listener.
        et_verify.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ll_verify.setBackgroundResource(R.drawable.ll_theme_bg_corner_border_focused);

                } else {
                    ll_verify.setBackgroundResource(R.drawable.ll_theme_bg_corner_border_foucse);
                }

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
                // Valid only at exactly 11 digits after trimming, so a ten-digit entry or one
                // containing a letter gives false; this runs on every edit, so the flag tracks the
                // current text.
                if (s == null || TextUtils.isEmpty(s.toString()) || !TextUtils.isDigitsOnly(s.toString().trim()) || s.toString().trim().length() != 11) {
                    isTelphoneVaild = false;
                } else {
                    isTelphoneVaild = true;
                }
                rigisterChange();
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
                // Valid when the trimmed text has 6 to 12 characters, so "abc12" (5) fails and
                // "abc123" passes; the two passwords are compared only on the register click.
                if (s == null || TextUtils.isEmpty(s.toString()) || s.toString().trim().length() < 6 || !(s.toString().trim().length() <= 12)) {
                    isPasswordVaild = false;
                } else {
                    isPasswordVaild = true;
                }
                rigisterChange();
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
                // Uses the same length rule as the first password; this flag says nothing about
                // whether the two fields match.
                if (s == null || TextUtils.isEmpty(s.toString()) || s.toString().trim().length() < 6 || !(s.toString().trim().length() <= 12)) {
                    isRepasswordVaild = false;
                } else {
                    isRepasswordVaild = true;
                }
                rigisterChange();
            }
        });

        et_verify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-blank code counts; its length and content are left for the server to
                // judge in register.
                if (s == null || TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(s.toString().trim())) {
                    isVerify = false;
                } else {
                    isVerify = true;
                }
                rigisterChange();
            }
        });
        // This fragment listens to both views, and click(View) below tells them apart by id.
        tv_send_Verify.setOnClickListener(this);
        btn_Rigister.setOnClickListener(this);
    }

    //注册相关UI变化
    private void rigisterChange() {
        // Only the background changes, and the button stays clickable with either drawable; click
        // repeats each check and toasts the first one that fails.
        if (isTelphoneVaild && isPasswordVaild && isVerify && isRepasswordVaild) {
            btn_Rigister.setBackgroundResource(R.drawable.btn_theme_bg_corner_ok);
        } else {
            btn_Rigister.setBackgroundResource(R.drawable.btn_theme_bg_corner_normal);
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code:
                // Only a blank number is stopped before the request; the 11-digit rule is applied
                // at the register click, not here.
                if (TextUtils.isEmpty(et_telphone.getText().toString().trim())) {
                    ToastUtil.toasts(getActivity(), "请输入手机号码");
                    return;
                }
                tv_send_Verify.setEnabled(false); // one request at a time; the countdown or a failure enables it again
                List<Param> params = new ArrayList<>();
                params.add(new Param("phone", et_telphone.getText().toString().trim()));
                // The trimmed phone goes through CommonHttpParams.getSortParams to the code
                // endpoint; a result of 1 means the code was sent, anything else re-enables the
                // button and shows the server message.
                HttpUtils.postAsyn(HttpUrls.BaseUrl + "verifycodes/regist", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        tv_send_Verify.setEnabled(true);
                        ToastUtil.toasts(getActivity(),e.getLocalizedMessage());
                    }
                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        if (response.getResult()==1) {
                            //获取成功
                            ToastUtil.toasts(getActivity(), "验证码已发送到您的手机");
                            // The countdown blocks for about a minute, so it runs on its own
                            // HandlerThread rather than on the callback's thread, and handler
                            // carries each update back.
                            HandlerThread thread = new HandlerThread("MyHandlerThread");
                            thread.start();
                            Handler mHandler = new Handler(thread.getLooper());
                            mHandler.post(mRunnable);
                        } else {
                            //获取失败
                            tv_send_Verify.setEnabled(true);
                            ToastUtil.toasts(getActivity(), "获取验证码失败:"+response.getError().getMsg());
                        }
                    }


                });
                break;
            case R.id.btn_rigster:

                // The checks run in this order, so with several bad fields only the first one's
                // toast appears; for example, a bad phone hides a missing code.
                if (!isTelphoneVaild) {
                    ToastUtil.toasts(getActivity(), getString(R.string.toast_telphone_invalid));
                    return;
                }
                if (!isVerify) {
                    ToastUtil.toasts(getActivity(), getString(R.string.toast_verify_code_invalid));
                    return;
                }
                if (!isPasswordVaild) {
                    ToastUtil.toasts(getActivity(), getString(R.string.toast_password_invalid));
                    return;
                }
                if (!isRepasswordVaild) {
                    ToastUtil.toasts(getActivity(), getString(R.string.toast_repassword_invalid));
                    return;
                }
                // The flags only check lengths, so equality of the trimmed passwords is tested
                // separately here before register is called.
                if (!et_password.getText().toString().trim().equals(et_repassword.getText().toString().trim())) {
                    ToastUtil.toasts(getActivity(), getString(R.string.toast_password_invalid1));
                    return;
                }
                register();
                break;
        }
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rigster;
    }


    private void register() {
        // The dialog stays up until onFinish dismisses it.
        showLoadingDialog("稍等...");
        List<Param> params = new ArrayList<>();
        params.add(new Param("phone", et_telphone.getText().toString().trim()));
        params.add(new Param("verifycode", et_verify.getText().toString().trim()));
        // The password is sent as the lowercased result of MD5Util.getMd5String on the trimmed
        // text, not as typed; the phone and code are sent as trimmed text.
        String pass = MD5Util.getMd5String(et_password.getText().toString().trim()).toLowerCase();
        params.add(new Param("passwd", pass));
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "users/regist", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<UserBean>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getActivity(),e.getLocalizedMessage());
            }
            @Override
            public void onResponse(ResultBean<UserBean> response) {
                // Success needs result 1 and a user object; the typed phone and password are then
                // copied into that object before it becomes the application's user.
                if (response.getResult()==1 && response.getData()!=null) {
                    UserBean userBean = response.getData();
                    if (userBean!=null) {
                        userBean.setPhone(et_telphone.getText().toString().trim());
                        userBean.setPassword(et_password.getText().toString().trim());
                    }
                    MyApplication.getApplication().setUserBean(userBean);
                    // clear runs before initLoginUserId, so the database is set up for the new uid
                    // only after the earlier state has been cleared.
                    SQLiteDBService.clear();
                    SQLiteDBService.initLoginUserId(userBean.getUid());// 初始化帐号数据库
                    ToastUtil.toasts(getActivity(), "注册成功");
                    if (getActivity() != null) { // the user may have left this page meanwhile
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        getActivity().finish();
                    }
                } else {
                    ToastUtil.toasts(getActivity(), "失败:" + response.getError().getMsg());
                }

            }
            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }
    /**
     * 点击获取验证码 倒计时
     */
    Handler handler = new Handler() {
        int i = 0;

        @Override
        public void handleMessage(Message msg) {
            // What 1 carries the remaining seconds under the key "ID" and keeps the button
            // disabled while showing them. What 2 ends the countdown by restoring the text and
            // clickability. These messages come from the countdown thread and run on the looper
            // handler was created with.
            if (msg.what == 1) {
                tv_send_Verify.setClickable(false);
                tv_send_Verify.setEnabled(false);
                int seconds = msg.getData().getInt("ID");
                tv_send_Verify.setText(Integer.toString(seconds) + "秒");

            } else if (msg.what == 2) {

                tv_send_Verify.setText("重新获取");
                tv_send_Verify.setEnabled(true);
                tv_send_Verify.setClickable(true);
            }
        }
    };

    /**
     * Runs on the looper it is posted to. i starts at 60 and each pass sends --i, so the button
     * shows 59, 58 … 0, one second apart. After the last sleep, about 60 seconds in all, a what-2
     * message restores the button.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            int i = 60;
            if (i == 60) {
                // 60'开始倒数'
                while (i > 0) {
                    try {
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle b = new Bundle();

                        b.putInt("ID", --i);
                        msg.setData(b);
                        handler.sendMessage(msg);
                        // An interrupted sleep is caught and the loop moves on to the next second,
                        // since i has already been decremented.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("thread error...");
                    }

                }
            }
            if (i == 0) {
                handler.sendEmptyMessage(2);
            }
            Looper.myLooper().quit(); // ends the countdown's own thread
        }

    };
}
