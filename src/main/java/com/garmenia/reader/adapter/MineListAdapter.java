/*
 * Drives a four-row personal menu: positions 0 to 3 each get an icon, a divider colour and a
 * spacer, and the same position picks the click action. The help and contact rows read a URL or
 * address from preferences. When that value is missing they ask SettingsInterfaceUtils for it, and
 * handleUIEvent finishes the action once a settings event arrives over EventBus. The constructor
 * registers the adapter with EventBus, so the owner must call onDestroy to unregister it. The last
 * row asks for confirmation, posts a logout request, then clears local login state and returns to
 * the login screen.
 */
package com.garmenia.reader.adapter;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.and.base.ui.CustomWebviewActivity;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.utils.DialogUtil;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.ui.LoginActivity;
import com.garmenia.reader.ui.MyBookActivity;
import com.garmenia.reader.utils.HttpUtils;
import com.garmenia.reader.utils.SettingsInterfaceUtils;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineListAdapter extends CommonAdapter<String> {
    private Context mContext;
    /**
     * Private copy of the constructor list. bindView reads each row title from here by position,
     * so this copy and the list given to the base class must keep the same order.
     */
    private List<String> datas = new ArrayList<>();

    public MineListAdapter(Context context, List<String> beanArrayList) {
        super(context, beanArrayList);
        this.mContext = context;
        datas.clear();
        // A null or empty list leaves datas empty instead of failing.
        if (beanArrayList != null && beanArrayList.size() > 0)
            datas.addAll(beanArrayList);
        // The guard is needed because EventBus throws if the same object is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_mine_list_item;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final int position, String item) {

        RelativeLayout rl_layout = viewHolder.findViewById(R.id.rl_layout);

        TextView tv_name = viewHolder.findViewById(R.id.tv_name);
        View v_line = viewHolder.findViewById(R.id.v_divider_line);
        View v_space = viewHolder.findViewById(R.id.v_space);
        tv_name.setText(datas.get(position));
        // Row styling follows the position, not the title: 0 is books, 1 help, 2 contact and 3
        // exit. Only row 2 shows the spacer, and rows 2 and 3 use the lighter divider colour.
        switch (position) {
            case 0:
                Drawable bookIcon = mContext.getResources().getDrawable(R.mipmap.my_book);
                // setCompoundDrawables draws nothing unless bounds are set, so the icon is first
                // sized to its intrinsic minimum width and height.
                bookIcon.setBounds(0, 0, bookIcon.getMinimumWidth(), bookIcon.getMinimumHeight());
                tv_name.setCompoundDrawables(bookIcon, null, null, null);
                v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_divider));
                v_space.setVisibility(View.GONE);
                break;
            case 1:
                Drawable helpIcon = mContext.getResources().getDrawable(R.mipmap.user_help);
                helpIcon.setBounds(0, 0, helpIcon.getMinimumWidth(), helpIcon.getMinimumHeight());
                tv_name.setCompoundDrawables(helpIcon, null, null, null);
                v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_divider));
                v_space.setVisibility(View.GONE);
                break;
            case 2:
                Drawable contactIcon = mContext.getResources().getDrawable(R.mipmap.contact_customer);
                contactIcon.setBounds(0, 0, contactIcon.getMinimumWidth(), contactIcon.getMinimumHeight());
                tv_name.setCompoundDrawables(contactIcon, null, null, null);
                v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_divider_e1e1e1));
                v_space.setVisibility(View.VISIBLE);
                break;
            case 3:
                Drawable exitIcon = mContext.getResources().getDrawable(R.mipmap.exit_app);
                exitIcon.setBounds(0, 0, exitIcon.getMinimumWidth(), exitIcon.getMinimumHeight());
                tv_name.setCompoundDrawables(exitIcon, null, null, null);
                v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_divider_e1e1e1));
                v_space.setVisibility(View.GONE);
                break;
        }
        // A new listener is attached on every bind and captures this position, so the click action
        // matches the row's styling.
        rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(mContext, MyBookActivity.class);
                        mContext.startActivity(intent);
                        break;
                    case 1:
                        // The help URL is cached under "guide_setting". When it is empty, request
                        // type 1 is sent, and handleUIEvent opens the page once a settings event
                        // with arg2 equal to 1 arrives.
                        String userHelp = PreferenceUtils.getPrefString(mContext, "guide_setting", "");
                        if (!TextUtils.isEmpty(userHelp)) {
                            CustomWebviewActivity.gotoCustomWebView(mContext, userHelp, "使用说明", null, null);
                        } else
                            SettingsInterfaceUtils.getSettingsInfo(1);
                        break;
                    case 2:
                        // Same pattern for the contact address, cached under "hotline_setting" and
                        // fetched with request type 2.
                        String online = PreferenceUtils.getPrefString(mContext, "hotline_setting", "");
                        if (!TextUtils.isEmpty(online)) {
                            showCallDialog(online);
                        } else
                            SettingsInterfaceUtils.getSettingsInfo(2);
                        break;
                    case 3:
                        showExitDialog();
                        break;
                }
            }
        });
    }

    /**
     * Shows the address in a confirm dialog; only the positive button goes on to call().
     */
    private void showCallDialog(final String phone) {
        DialogUtil.showConfirmDialog(mContext, "邮箱:" + phone,
                "取消", "发邮件", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call(phone);
                    }
                });
    }

    private void call(String phone) {
        // ACTION_SENDTO with a mailto: URI makes the chooser offer e-mail apps, with the address
        // already filled in as the recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    /**
     * EventBus subscriber with no thread mode given, so it runs on the posting thread; of all
     * posted Messages it acts only on UI_EVENT_GET_SETTING_INFO. arg2 names the request (1 for
     * help, 2 for contact, matching the getSettingsInfo arguments) and arg1 equal to 1 marks
     * success, after which the preference is read again. Any other arg1, or a preference that is
     * still empty, shows the failure toast, and other arg2 values are ignored.
     */
    @Subscribe
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            case EventEmun.UI_EVENT_GET_SETTING_INFO:
                if (msg.arg2 == 1) {
                    if (msg.arg1 == 1) {
                        String userHelp = PreferenceUtils.getPrefString(mContext, "guide_setting", "");
                        if (!TextUtils.isEmpty(userHelp)) {
                            CustomWebviewActivity.gotoCustomWebView(mContext, userHelp, "使用说明", null, null);
                        } else
                            ToastUtil.toasts(mContext, "获取数据失败");
                    } else
                        ToastUtil.toasts(mContext, "获取数据失败");
                } else if (msg.arg2 == 2) {
                    if (msg.arg1 == 1) {
                        String online = PreferenceUtils.getPrefString(mContext, "hotline_setting", "");
                        if (!TextUtils.isEmpty(online)) {
                            showCallDialog(online);
                        } else
                            ToastUtil.toasts(mContext, "获取数据失败");
                    } else
                        ToastUtil.toasts(mContext, "获取数据失败");
                }
                break;
        }
    }

    /**
     * The owner must call this when done; otherwise EventBus keeps a reference to this adapter and
     * its context and keeps delivering events to it.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 退出
     */
    private void showExitDialog() {
        DialogUtil.showConfirmDialog(mContext, "确定要退出吗？",
                "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logout posts an empty parameter list to users/logout. Local state is
                        // cleared only after the server reports success.
                        HttpUtils.postAsyn(HttpUrls.BaseUrl + "users/logout",
                                CommonHttpParams.getSortParams(new ArrayList<>()), new ResultCallback<ResultBean<Object>>() {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                        ToastUtil.toasts(mContext, e.getLocalizedMessage());
                                    }

                                    @Override
                                    public void onResponse(ResultBean<Object> response) {
                                        // Success needs both a result of 1 and non-null data. Any
                                        // other response shows the server's error message if one
                                        // is present, and nothing otherwise.
                                        if (response.getResult() == 1 && response.getData() != null) {
                                            ToastUtil.toasts(mContext, "退出登录成功");
                                            // Removes every notification this app has posted
                                            // before leaving the signed-in state.
                                            NotificationManager manger = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                            manger.cancelAll();
                                            // Local cleanup and the jump to the login screen run
                                            // only for an AppCompatActivity context. With any
                                            // other context the user sees the success toast, but
                                            // the local login data is kept.
                                            if (mContext instanceof AppCompatActivity) {
                                                // 清除登录信息
                                                MyApplication.getApplication().cleanLoginMsg(mContext);
                                                // Order of teardown: first the stored login data,
                                                // then the chat manager's state, then the QQ and
                                                // WeChat authorisations. After that, every open
                                                // activity is finished before the login screen
                                                // starts.
                                                XmppMSGManager.getInstence().clear();
                                                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                                                qq.removeAccount(true);
                                                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                                                wechat.removeAccount(true);
                                                MyApplication.getApplication().finishAllActis();
                                                Intent intent = new Intent(mContext, LoginActivity.class);
                                                // CLEAR_TOP removes any activities above an existing
                                                // LoginActivity. NEW_TASK lets the start go through
                                                // from this context.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mContext.startActivity(intent);
                                            }

                                        } else {
                                            if (response.getError() != null) {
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
                });
    }

}
