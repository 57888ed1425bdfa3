/*
 * First step of the password reset or change flow: the user enters an 11-digit phone number, asks
 * for an SMS verification code, types that code, and then moves on to ForgetPasswordTwoActivity
 * with the phone, the code and the type as extras. Two TextWatchers keep the flags isTelphoneVaild
 * and isVerify current, and NextbtnChange restyles the Next button from both. Asking for a code
 * disables the send label and posts to the verify-code reset endpoint. On success, mRunnable runs
 * on a new HandlerThread and sends one message per second to the main-thread handler, which shows
 * a countdown and then re-enables the label. The type extra picks the title and is passed on
 * unchanged.
 */
package com.garmenia.reader.ui;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.content.Context;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.util.ToastUtil;
import com.and.base.util.systembartint.SystemBarTintManager;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.abase.views.statusbar.StatusBarUtil;
import com.garmenia.reader.utils.HttpUtils;
import com.garmenia.reader.utils.StatusBarUtils;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ForgetPasswordOneActivity extends BaseCommonAcitivty {
    private Context mContext;
    private ImageButton ib_back;
    private LinearLayout ll_verify;
    private TextView tv_send_Verify;
    private Button btn_Next;
    private EditText et_telphone, et_verify;
    /**
     * True only when the trimmed phone text is exactly 11 digits; only the phone TextWatcher sets
     * it.
     */
    private boolean isTelphoneVaild = false;
    /**
     * True when the code field has any non-blank text; no length or format is checked.
     */
    private boolean isVerify = false;
    /**
     * Flow mode from the launching Intent: 0 sets the forgot-password title and 1 the
     * change-password title. Any other value leaves the layout's title and is still forwarded to
     * step two.
     */
    private int type = 0;
    private TextView tv_title;
    /**
     * Result of StatusBarUtils.StatusBarLightMode, kept so that setStatusBar can tell whether
     * onCreate already set up the tinted status bar.
     */
    private int statusBarMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setSwipeBackEnable(true);
        statusBarMode = StatusBarUtils.StatusBarLightMode(this);
        // Values above 0 other than 3 get a translucent status bar tinted white. 0 is handled in
        // setStatusBar, and 3 or a negative value takes neither branch.
        if (statusBarMode>0&&statusBarMode != 3) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.white));
        }
        setContentView(R.layout.activity_forgetpasswordone);
        mContext = this;
        // The views must exist before the Intent is read, because the prefilled phone and the
        // title are written into views that initView looks up.
        initTitleView();
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            String telphone = intent.getStringExtra("telphone");
            type = intent.getIntExtra("type", 0);
            if (!TextUtils.isEmpty(telphone)) {
                et_telphone.setText(telphone);
                // Setting the text fires the phone TextWatcher, so a prefilled 11-digit number
                // already counts as valid. The cursor is then moved to its end.
                et_telphone.setSelection(telphone.length());
            }
            if (type == 0) {
                tv_title.setText("忘记密码");
            } else if (type == 1) {
                tv_title.setText("修改密码");
            }
        }
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on a copy of the window attributes, which must be
     * written back with setAttributes to take effect.
     */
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
        // Only mode 0 gets the primary-colour swipe-back status bar here; the other modes were
        // handled, or skipped, in onCreate.
        if (statusBarMode == 0) {
            StatusBarUtil.setColorForSwipeBack(this, getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        et_telphone = (EditText) findViewById(R.id.et_rigster_telphone);
        et_verify = (EditText) findViewById(R.id.et_verify);
        tv_send_Verify = (TextView) findViewById(R.id.tv_get_code);
        ll_verify = (LinearLayout) findViewById(R.id.ll_verify);
        btn_Next = (Button) findViewById(R.id.btn_Next);
        // Caps the phone field at 11 characters. Together with the watcher's digit and length
        // test, a valid number is exactly 11 digits: 12345678901 passes, and 1234567890 with 10
        // digits does not.
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        et_telphone.setFilters(filters);
        // Swaps the border drawable of the code row to show whether the code field has focus.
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
                // The trimmed text must be non-empty, all digits and 11 long; anything else,
                // including a null Editable, clears the flag.
                if (s != null && !TextUtils.isEmpty(s.toString()) && TextUtils.isDigitsOnly(s.toString().trim()) && s.toString().trim().length() == 11) {
                    isTelphoneVaild = true;
                } else {
                    isTelphoneVaild = false;
                }
                NextbtnChange();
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
                // A code made only of spaces counts as empty.
                if (s != null && !TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(s.toString().trim())) {
                    isVerify = true;
                } else {
                    isVerify = false;
                }
                NextbtnChange();
            }
        });
        tv_send_Verify.setOnClickListener(this);
        btn_Next.setOnClickListener(this);
        ib_back.setOnClickListener(this);
    }

    /**
     * Only restyles the button and never disables it, so click checks both flags again before
     * moving on.
     */
    private void NextbtnChange() {
        if (isTelphoneVaild && isVerify) {
            btn_Next.setBackgroundResource(R.drawable.btn_theme_bg_corner_ok);
        } else {
            btn_Next.setBackgroundResource(R.drawable.btn_theme_bg_corner_normal);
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
            case R.id.tv_get_code:
                // Only emptiness is checked before sending; the 11-digit rule is not applied to
                // this request.
                if (TextUtils.isEmpty(et_telphone.getText().toString().trim())) {
                    ToastUtil.toasts(mContext, "请输入手机号码");
                } else {
                    tv_send_Verify.setEnabled(false); // one request at a time; the countdown or a failure enables it again
                    List<Param> params = new ArrayList<>();
                    params.add(new Param("phone", et_telphone.getText().toString().trim()));
                    // Parameters go through CommonHttpParams.getSortParams before posting. A
                    // result of 1 starts the countdown; any other result re-enables the label and
                    // shows the server's error message.
                    HttpUtils.postAsyn(HttpUrls.BaseUrl + "verifycodes/reset_passwd", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            tv_send_Verify.setEnabled(true);
                            ToastUtil.toasts(mContext, e.getLocalizedMessage());

                        }

                        @Override
                        public void onResponse(ResultBean<JsonObject> response) {
                            if (response.getResult() == 1) {
                                ToastUtil.toasts(mContext, "验证码已发送到您的手机");
                                // Each successful send starts its own HandlerThread, so the
                                // one-second sleeps in mRunnable stay off the main thread.
                                HandlerThread mTh = new HandlerThread("MyHandlerThread");
                                mTh.start();
                                Handler mHandler = new Handler(mTh.getLooper());
                                mHandler.post(mRunnable);
                            } else {
                                tv_send_Verify.setEnabled(true);
                                ToastUtil.toasts(mContext, "获取验证码失败:" + response.getError().getMsg());
                            }
                        }
                    });
                }
                break;
            case R.id.btn_Next:
                // The flags are checked again here because the button stays clickable even when
                // its style shows it as inactive.
                if (!isTelphoneVaild) {
                    ToastUtil.toasts(mContext, getString(R.string.toast_telphone_invalid));
                    return;
                } else if (!isVerify) {
                    ToastUtil.toasts(mContext, getString(R.string.toast_verify_code_invalid));
                    return;
                }
                // Phone and code are trimmed and passed on as extras. The code is not checked with
                // the server in this step; step two sends it with the reset request.
                Intent intent = new Intent(mContext, ForgetPasswordTwoActivity.class);
                intent.putExtra("telphone", et_telphone.getText().toString().trim());
                intent.putExtra("verify", et_verify.getText().toString().trim());
                intent.putExtra("type", type);
                startActivity(intent);
                break;
        }
    }

    /**
     * 定义handler
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 shows the remaining seconds from the ID bundle entry and keeps the label
            // disabled; what 2 restores the retry text and makes the label usable again.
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
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts down from 60. i is decremented before it is sent, so the label shows 59, 58 …
            // 0, one value per second. After the loop i is 0, and message 2 resets the label.
            int i = 60;
            if (i == 60) {
                while (i > 0) {
                    try {
                        Message msg = new Message();
                        msg.what = 1;// 消息
                        Bundle b = new Bundle();
                        --i;
                        b.putInt("ID", i);
                        msg.setData(b);
                        handler.sendMessage(msg);
                        // An exception from the sleep is caught inside the loop, so the countdown
                        // goes on with the next second.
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
