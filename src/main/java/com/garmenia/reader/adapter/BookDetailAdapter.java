/*
 * Shows book exchange or gift requests, either those received (isGetRequest true, the default) or
 * those the user sent, with avatar, name, date and message per row. bindView chooses buttons or a
 * status hint from each request's status, flag and type. The button handlers open chat, open book
 * selection or call comfrimRequest. comfrimRequest posts the decision to the server and, on
 * success, posts an EventBus message for a subscriber to refresh the list; the adapter never edits
 * its own rows. The mode must be set with isGetRequest before binding, since drawing, clicks and
 * the server callback all read it.
 */
package com.garmenia.reader.adapter;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.and.base.util.Logger;
import com.and.base.util.ToastUtil;
import com.and.base.view.CircleImageView;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.RequesBookBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.utils.ImageLoadOptions;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.ui.SelectBookActivity;
import com.garmenia.reader.ui.chat.ChatActivity;
import com.garmenia.reader.utils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class BookDetailAdapter extends CommonAdapter<RequesBookBean> {
    private final String TAG = BookDetailAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Backing list read by getCount and getItem, filled only through setDatas; the base class is
     * given null.
     */
    private List<RequesBookBean> requesBookBeanList = new ArrayList<>();
    /**
     * True shows received requests, false shows sent ones. It is read at bind time and again
     * inside click handlers and the server callback, so changing it later changes how rows already
     * on screen react.
     */
    private boolean isGetRequest = true;

    public BookDetailAdapter(Context mContext) {
        super(mContext, null);
        this.mContext = mContext;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getCount() {
        return requesBookBeanList.size();
    }

    @Override
    public RequesBookBean getItem(int position) {
        return requesBookBeanList.get(position);
    }


    /**
     * Clears first on refresh, otherwise appends the next page; data must not be null.
     */
    public void setDatas(boolean isRefresh, List<RequesBookBean> data) {
        if (isRefresh) {
            requesBookBeanList.clear();
        }

        requesBookBeanList.addAll(data);
        notifyDataSetChanged();
    }

    public void isGetRequest(boolean isRequest) {
        this.isGetRequest = isRequest;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_exchange_user_item;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, final RequesBookBean item) {
        CircleImageView civ_user = (CircleImageView) viewHolder.findViewById(R.id.civ_user);
        TextView tv_name = (TextView) viewHolder.findViewById(R.id.tv_name);
        TextView tv_date = (TextView) viewHolder.findViewById(R.id.tv_date);
        TextView tv_message = (TextView) viewHolder.findViewById(R.id.tv_message);

        Button btn_select = (Button) viewHolder.findViewById(R.id.btn_select);
        Button btn_chat = (Button) viewHolder.findViewById(R.id.btn_chat);
        TextView tv_hint = (TextView) viewHolder.findViewById(R.id.tv_hint);


        //判断自己或者对方发起的请求
        if (isGetRequest) {
            //返回的state状态
            switch (item.getStatus()) {
                // Status -1 is the only state with actions. The others only show a fixed hint: 0
                // agreed, 1 refused, 2 ignored, -2 cancelled. Within -1, flag 0 rows show chat
                // plus either agree (type 0) or browse (type 1), and flag 1 rows put refuse on
                // btn_select and agree on btn_chat, matching the click handlers below. Visibility
                // is set in every case because rows are reused.
                case -1:
                    btn_chat.setVisibility(View.VISIBLE);
                    btn_select.setVisibility(View.VISIBLE);
                    tv_hint.setVisibility(View.GONE);
                    // A flag or type outside these values leaves the button texts as the reused
                    // row last had them.
                    if (item.getFlag() == 0) {
                        if (item.getType() == 0) {
                            btn_select.setText("同意");
                            btn_chat.setText("聊天");
                        } else if (item.getType() == 1) {
                            btn_select.setText("浏览");
                            btn_chat.setText("聊天");

                        }
                    } else if (item.getFlag() == 1) {
                        btn_select.setText("拒绝");
                        btn_chat.setText("同意");
                    }
                    break;
                case 0:
                    btn_chat.setVisibility(View.GONE);
                    btn_select.setVisibility(View.GONE);
                    tv_hint.setVisibility(View.VISIBLE);
                    tv_hint.setText("已同意");
                    break;
                case 1:
                    btn_chat.setVisibility(View.GONE);
                    btn_select.setVisibility(View.GONE);
                    tv_hint.setVisibility(View.VISIBLE);
                    tv_hint.setText("已拒绝");
                    break;
                case 2:
                    btn_chat.setVisibility(View.GONE);
                    btn_select.setVisibility(View.GONE);
                    tv_hint.setVisibility(View.VISIBLE);
                    tv_hint.setText("已忽略");
                    break;

                case -2:
                    btn_chat.setVisibility(View.GONE);
                    btn_select.setVisibility(View.GONE);
                    tv_hint.setVisibility(View.VISIBLE);
                    tv_hint.setText("已取消");
                    break;
            }

        } else {
            // Sent requests never show buttons; each listed status only changes the hint, for
            // example status 1 reads 对方已拒绝 ("the other side refused"). Any other status falls
            // through without touching the views, so they keep the reused row's state.
            switch (item.getStatus()) {
                case -1:
                    btn_chat.setVisibility(View.GONE);
                    btn_select.setVisibility(View.GONE);
                    tv_hint.setVisibility(View.VISIBLE);
                    tv_hint.setText("等待对方确认");
                    break;
                case 0:
                    btn_chat.setVisibility(View.GONE);
                    btn_select.setVisibility(View.GONE);
                    tv_hint.setVisibility(View.VISIBLE);
                    tv_hint.setText("对方已同意");
                    break;
                case 1:
                    btn_chat.setVisibility(View.GONE);
                    btn_select.setVisibility(View.GONE);
                    tv_hint.setVisibility(View.VISIBLE);
                    tv_hint.setText("对方已拒绝");
                    break;
                case 2:
                    btn_chat.setVisibility(View.GONE);
                    btn_select.setVisibility(View.GONE);
                    tv_hint.setVisibility(View.VISIBLE);
                    tv_hint.setText("对方已忽略");
                    break;

                case -2:
                    btn_chat.setVisibility(View.GONE);
                    btn_select.setVisibility(View.GONE);
                    tv_hint.setVisibility(View.VISIBLE);
                    tv_hint.setText("对方已取消");
                    break;
            }
        }


        // With an empty avatar nothing is loaded and a reused row shows the default user icon.
        if (!TextUtils.isEmpty(item.getSmall_avatar())) {
            ImageLoader.getInstance().displayImage(item.getSmall_avatar(), civ_user, ImageLoadOptions.getInstance().getAvatarOption());
        } else {
            // Cancelling any pending load on this reused view stops an earlier avatar request from
            // replacing the default icon when it finishes.
            ImageLoader.getInstance().cancelDisplayTask(civ_user);
            civ_user.setImageResource(R.mipmap.small_user_icon);
        }
        tv_name.setText(item.getUser_name());
        tv_date.setText(item.getDatetime());
        tv_message.setText(item.getMessage());


        //本质上还是判断不同的状态,但影响最大的还是判断你是被请求方还是请求方
        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a received, pending request with flag 0 opens chat from this button, and
                // not when the requester's id equals the logged-in uid; Integer.valueOf needs
                // getUid to be a numeric string. Pending flag 1 rows agree through
                // comfrimRequest(0) instead.
                if (isGetRequest && item.getStatus() == -1 && item.getFlag() == 0) {
                    if (item.getFuid() != Integer.valueOf(MyApplication.getApplication().getUid())) {
                        UserBean userBean = new UserBean();
                        userBean.setUid("" + item.getFuid());
                        userBean.setNick(item.getUser_name());
                        userBean.setSmall_avatar(item.getSmall_avatar());
                        ChatActivity.IntentTo(mContext, userBean);
                    }

                } else if (item.getStatus() == -1 && item.getFlag() == 1) {
                    comfrimRequest(0, item);

                }

            }
        });

        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Received pending flag 0 requests of type 1 go to SelectBookActivity with the
                // requester id and request id. Type 0 agrees at once with flag 0. Pending flag 1
                // rows refuse with flag 1.
                if (isGetRequest && item.getStatus() == -1 && item.getFlag() == 0 && item.getType() == 1) {

                    Intent intent = new Intent(mContext, SelectBookActivity.class);
                    intent.putExtra("userId", item.getFuid());
                    intent.putExtra("req_id", item.getReq_id());
                    mContext.startActivity(intent);

                } else if (isGetRequest && item.getStatus() == -1 && item.getFlag() == 0 && item.getType() == 0) {

                    comfrimRequest(0, item);

                } else if (item.getStatus() == -1 && item.getFlag() == 1) {
                    comfrimRequest(1, item);

                }

            }
        });


        // Tapping elsewhere on the row opens chat with the other user in any status or mode,
        // skipped only when that user is the logged-in one.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getFuid() != Integer.valueOf(MyApplication.getApplication().getUid())) {
                    UserBean userBean = new UserBean();
                    userBean.setUid("" + item.getFuid());
                    userBean.setNick(item.getUser_name());
                    userBean.setSmall_avatar(item.getSmall_avatar());
                    ChatActivity.IntentTo(mContext, userBean);
                }

            }
        });

    }


    //确认或拒绝交换请求,并处理返回的结果
    private void comfrimRequest(final int flag, final RequesBookBean bean) {
        // flag 0 means agree and 1 means refuse, as both the callers and the toasts below use it.
        // The call is asynchronous, so the row keeps its old buttons until a subscriber reloads
        // the list.
        List<Param> params = new ArrayList<>();
        params.add(new Param("req_id", bean.getReq_id() + ""));
        params.add(new Param("flag", flag + ""));
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "books/exchange/confirm", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network failure only logs the error and shows the exception message; nothing
                // is refreshed.
                Logger.e(TAG, "请求失败:" + e.getLocalizedMessage());
                ToastUtil.toasts(mContext, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<Object> response) {
                // Success needs both result 1 and non-null data. A response whose result isn't 1
                // and that has no error object is dropped without any message.
                if (response.getResult() == 1 && response.getData() != null) {
                    if (isGetRequest) {
                        // Refreshes of the received list carry the decision in arg1, so a
                        // subscriber can tell agree (0) from refuse (1); the sent-list message
                        // carries no argument.
                        Message msg = Message.obtain();
                        msg.what = EventEmun.UI_EVENT_REFRESH_REQUEST_GET;
                        msg.arg1 = flag;
                        EventBus.getDefault().post(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = EventEmun.UI_EVENT_REFRESH_REQUEST_SEND;
                        EventBus.getDefault().post(msg);
                    }

                    // Example: flag 1 on a type 0 request toasts 已拒绝赠送书籍 ("gift refused"); flag 0
                    // on any type other than 0 is reported as an exchange.
                    if (flag == 0) {
                        if (bean.getType() == 0) {
                            ToastUtil.toasts(mContext, "赠送书籍成功");
                        } else {
                            ToastUtil.toasts(mContext, "交换书籍成功");
                        }
                    } else {
                        if (bean.getType() == 0) {
                            ToastUtil.toasts(mContext, "已拒绝赠送书籍");
                        } else {
                            ToastUtil.toasts(mContext, "已拒绝交换书籍");
                        }
                    }
                } else if(response.getError() != null){
                    Logger.e(TAG, "请求失败:" + response.getError().getMsg());
                    ToastUtil.toasts(mContext, response.getError().getMsg());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
