/*
 * Keeps the XMPP connection going in the background and turns its events into local storage,
 * notifications and app-wide updates. onCreate registers three things: the IXmppNotify callback
 * with XmppEventNotifyManager, a network listener with ALConnectionManager, and a connectivity
 * broadcast receiver. onDestroy removes all three. Reconnection happens on two paths: a restored
 * data connection triggers login after 2 s, and an IDLE connection state triggers login after 10 s
 * unless the beiTi callback has set isBeiTi. Chat messages are saved to SQLite, shown as
 * notifications when the chat screen is not in front, and followed by an EventBus red-count event.
 */
package com.garmenia.reader.service;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.and.base.util.Logger;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.SystemUtils;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.receiver.BroadcastUtils;
import com.garmenia.reader.abase.utils.LoginUtils;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.event.EventMessageRedNum;
import com.garmenia.reader.sqlite.SQLiteDBService;
import com.garmenia.reader.ui.chat.ChatActivity;
import com.garmenia.reader.utils.HttpUtils;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.HongBaoNotify;
import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SimpleMessage;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.IXmppNotify;
import com.garmenia.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.xmpp.pojo.LocalData;
import com.garmenia.xmpp.utils.android.net.ALConnectionManager;
import com.garmenia.xmpp.utils.android.net.ALNetworkChangedListener;
import com.garmenia.xmpp.utils.android.net.ALNetworkReceiver;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 长连接服务
 */

public class XmppService extends Service {
    private final String TAG = XmppService.class.getSimpleName();
    /**
     * Guards onCreate so this instance registers its listeners and receiver once; onDestroy sets
     * it back to false after unregistering.
     */
    private boolean isRegistered = false;
    /**
     * Set by the beiTi callback and cleared by XmppLoginedEvent; while it is true, reaching the
     * IDLE state does not start an automatic login.
     */
    private boolean isBeiTi = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "XmppService---onCreate:" + isRegistered);
        if (!isRegistered) {
            XmppEventNotifyManager.getInstence().registerListener(iXmppNotify);
            ALConnectionManager.AddNetworkChangedListener(networkChangedListener);
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver is registered only for CONNECTIVITY_ACTION and must be unregistered in
            // onDestroy, as it is.
            registerReceiver(networkReceiver, intentFilter);
            isRegistered = true;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three unregister steps share one try block. An exception is printed rather than
        // thrown out of onDestroy, and the steps after the failing one do not run.
        try {
            XmppEventNotifyManager.getInstence().unRegisterListener(iXmppNotify);
            unregisterReceiver(networkReceiver);
            ALConnectionManager.removeNetworkChangedListener(networkChangedListener);
            isRegistered = false;
            Logger.d(TAG, "XmppService---release:" + isRegistered);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy.
     */
    private ALNetworkReceiver networkReceiver = new ALNetworkReceiver();


    private ALNetworkChangedListener networkChangedListener = new ALNetworkChangedListener() {

        @Override
        public void onDataConnectionEstablished(ALConnectionManager.ALConnectionType type) {
            Logger.d(TAG, "ALNetworkChangedListener--->onDataConnectionEstablished:" + type.name());

            // Runs on its own thread because the 2000 ms sleep would otherwise block the caller.
            // If the thread is interrupted during the sleep, the login is skipped.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        LoginUtils.getInstance(MyApplication.getInstance()).login();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

        @Override
        public void onDataConnectionLost() {
            // Only logs; losing the data connection starts no login or cleanup here.
            Logger.d(TAG, "====onDataConnectionLost====");
        }
    };


    /**
     * The single callback sink registered with XmppEventNotifyManager. XmppIsCallbackEnable
     * returns true unconditionally, and many of the callbacks below are left empty on purpose to
     * ignore those events.
     */
    private IXmppNotify iXmppNotify = new IXmppNotify() {
        @Override
        public boolean XmppIsCallbackEnable() {
            return true;
        }

        @Override
        public void XmppOnNewMessageArrivedEvent(Message msg, final ChatMessage cMsg) {
            // Looks up the sender's cached profile by jid. A hit takes the synchronous branch
            // below; a miss goes through the HTTP lookup.
            UserBean fromuser = SQLiteDBService.getInstence()
                    .getUserBeanByUserjId(cMsg.getFromuser());
            // For an unknown sender, the profile is fetched, cached, and then the message is
            // stored. If the request fails or the reply carries no data, the message is still
            // stored and notified, under the sender's uid alone.
            if(fromuser == null){
                List<Param> params = new ArrayList<>();
                params.add(new Param("user_id", cMsg.getFromuserUid()));
                // Sends the sender's uid as "user_id" to users/simple_info, with parameters
                // ordered by CommonHttpParams.getSortParams.
                HttpUtils.postAsyn(HttpUrls.BaseUrl + "users/simple_info", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<UserBean>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Sends the failure through onResponse, so saving and notifying live in
                        // one code path.
                        onResponse(new ResultBean<UserBean>());
                    }

                    @Override
                    public void onResponse(ResultBean<UserBean> response) {
                        UserBean fromUser = response.getData();
                        if (fromUser != null){
                            // A fetched profile is cached, so the next message from this sender
                            // finds it locally and skips the request.
                            SQLiteDBService.getInstence().saveUserBean(response.getData());
                        } else {
                            // The placeholder uses the uid as the nick, so for uid "1001" and
                            // message "hi" the notification text reads "1001:hi".
                            fromUser = new UserBean();
                            fromUser.setUid(cMsg.getFromuserUid());
                            fromUser.setNick(cMsg.getFromuserUid());
                        }
                        // For a revoke, the original message is deleted by its revoke id first,
                        // and the revoke message itself is then saved through the normal path.
                        if(cMsg.getMsgtype() == MessageType.REVOKED) {
                            SQLiteDBService.getInstence().deleteChatMessageByRevokeId(cMsg.getMsgIdForRevoke());
                        }
                        SQLiteDBService.getInstence().saveChatMessage(cMsg, fromUser);
                        // Notifies only when ChatActivity is not in the foreground. The check
                        // compares the activity's simple class name.
                        if (!SystemUtils.isActivityForeground(XmppService.this.getApplicationContext(), ChatActivity.class.getSimpleName())) {
                            MyApplication.getApplication().tongzhi(fromUser,
                                    fromUser.getNick() + ":" + cMsg.getMessage());
                        }
                        postRedNum();
                    }
                });
            }else{
                // Same steps as the fetched-profile branch above, in the same order; changes to
                // one branch should be mirrored in the other.
                if(cMsg.getMsgtype() == MessageType.REVOKED) {
                    SQLiteDBService.getInstence().deleteChatMessageByRevokeId(cMsg.getMsgIdForRevoke());
                }
                SQLiteDBService.getInstence().saveChatMessage(cMsg, fromuser);
                if (!SystemUtils.isActivityForeground(XmppService.this.getApplicationContext(), ChatActivity.class.getSimpleName())) {
                    MyApplication.getApplication().tongzhi(fromuser,
                            fromuser.getNick() + ":" + cMsg.getMessage());
                }
                postRedNum();
            }

        }

        // Posted once the message is saved, so the conversation list reloads with it. The count is
        // read from the not_read_msg preference, which defaults to 0.
        private void postRedNum() {
            EventMessageRedNum eventMessageRedNum = new EventMessageRedNum(PreferenceUtils.getPrefInt(XmppService.this,"not_read_msg",0),true);
            EventBus.getDefault().post(eventMessageRedNum);
        }

        @Override
        public void XmppOnNewGroupMessageArrivedEvent(GroupMessage gmsg) {

        }

        @Override
        public void XmppOnMessageReceipt() {

        }

        @Override
        public void XmppOnGroupMessageReceipt() {

        }

        @Override
        public void XmppOnCreateGroupReceipt(IQ iq) {
        }

        @Override
        public void XmppOnConflictEvent() {

        }

        @Override
        public void XmppLogoutEvent() {

        }

        @Override
        public void XmppLoginedEvent(LocalData data) {
            // A successful login clears the flag set by beiTi, so later IDLE states resume
            // automatic login.
            isBeiTi = false;
        }

        @Override
        public String XmppGetItemName() {

            return null;
        }

        @Override
        public void XmppConnectionLostEvent(String errorMessage) {

        }

        @Override
        public void XmppConnectStateChangedEvent(XmppConnectionState newState, XmppConnectionState lastState) {
            // Only a move to IDLE acts here; every other state change is ignored.
            if (newState == XmppConnectionState.XMPP_STATE_IDLE) {
                if (isBeiTi) {
                    Logger.d(TAG, "XmppConnectStateChangedEvent==== isBeiTi");
                } else {
                    Logger.d(TAG, "XmppConnectStateChangedEvent==== login");
                    // Each IDLE transition starts a new thread that sleeps 10 s before logging in.
                    // Several transitions within that window therefore schedule several logins.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(10000);
                                LoginUtils.getInstance(MyApplication.getInstance()).login();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }

        @Override
        public void XmppAuthFailedEvent(String errorMessage) {

        }

        @Override
        public void ReciverNOTIFY_requestprocess(IQ iq) {
            // The notice is only stored; no contact list refresh follows, unlike the refuse and
            // agree callbacks.
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());

        }

        @Override
        public void ReciverNOTIFY_personalrequestrefuse(IQ iq) {
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());
            // Saves the notice before refreshing the contact list.
            MyApplication.getApplication().upcontactslist();

        }

        @Override
        public void ReciverNOTIFY_personalrequestdelete(IQ iq) {
            // Removes the contact by the notice's uid. The notice itself is not saved.
            SQLiteDBService.getInstence().deleteUserBeanByUserUId(
                    iq.getNotify().getUid());
            MyApplication.getApplication().upcontactslist();

        }

        // 重要消息同意添加好友之后的添加联系人
        @Override
        public void ReciverNOTIFY_personalrequestagree(IQ iq) {
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());
            MyApplication.getApplication().upcontactslist();

        }

        // 收到重要消息
        @Override
        public void ReciverNOTIFY_personalrequest(IQ iq) {
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());

            // Saves the notice first, then updates the friend-request state through two
            // application calls in this order.
            MyApplication.getApplication().readPreferencesFriend(1);
            MyApplication.getApplication().newFriendRequest();
        }

        @Override
        public void ReciverNOTIFY_joinrequest(IQ iq) {
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());
            // Join requests and invites (below) take the same path: save the notice, then the same
            // two application updates.
            MyApplication.getApplication().noreadpreferencescicle();
            MyApplication.getApplication().isnoreadquanzi();
        }

        @Override
        public void ReciverNOTIFY_inviteprocess(IQ iq) {
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());

        }

        @Override
        public void ReciverNOTIFY_invite(IQ iq) {
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());
            MyApplication.getApplication().noreadpreferencescicle();
            MyApplication.getApplication().isnoreadquanzi();

        }

        @Override
        public void ReciverGroupChatNotify(IQ iq) {

        }

        @Override
        public void sendGroupGetOfflinMessageBack(IQ mMessage) {

        }

        @Override
        public void sendGroupAgreeFriendBack(IQ mMessage) {

            MyApplication.getApplication().upcontactslist();

        }

        @Override
        public void sendGroupLeveUpBack(IQ mMessage) {

        }

        @Override
        public void sendGroupRequestAddBack(IQ mMessage) {

        }

        @Override
        public void sendGroupDeleteFriendBack(IQ mMessage) {

        }

        @Override
        public void sendGroupDeleteMemberBack(IQ mMessage) {
            // Clears everything stored for the sender: the user row, chat messages under the jid
            // formed by appending "@ai" to the sender, and simple messages under the plain sender
            // id.
            SQLiteDBService.getInstence().deleteUserBeanByUserUId(mMessage.getFrom());
            SQLiteDBService.getInstence().deleteChatMessageByUserjId(mMessage.getFrom() + "@ai");
            SQLiteDBService.getInstence().deleteSMessageByUserId(mMessage.getFrom());
        }

        @Override
        public void sendGroupQuietBack(IQ mMessage) {

        }

        @Override
        public void sendGroupMakeFriendBack(IQ mMessage) {

        }

        @Override
        public void sendGroupAddMemberBack(IQ iq) {

        }

        @Override
        public void sendGroupHarmastInvitedBack(IQ mMessage) {

        }

        @Override
        public void sendGroupInvitedReBackBack(IQ mMessage) {

        }

        @Override
        public void sendGroupRequestDealWithBack(IQ mMessage) {

        }

        @Override
        public void getGroupOfflineMessageNumbleBack(IQ iq) {
            // 离线消息
            ArrayList<SimpleMessage> smList = iq.getSmList();
            // For each entry, marks its id with the string "true" in the application's
            // offlineGroup_map, then stores the entry through setGroupOffLineNumble.
            for (int i = 0; i < smList.size(); i++) {
                SimpleMessage sm = smList.get(i);
                MyApplication.getApplication().offlineGroup_map.put(sm.getId(), "true");

                SQLiteDBService.getInstence().setGroupOffLineNumble(sm);
            }
        }

        @Override
        public void getGroupOfflineMessageBack(IQ iq) {

        }

        @Override
        public void beiTi(IQ iq) {
            // The flag is set before MyApplication.beiti() runs, so an IDLE state that follows
            // finds it already set and skips the automatic login.
            isBeiTi = true;
            Logger.d(TAG, "beiTi===============" + " isBeiTi");
            MyApplication.getApplication().beiti();

        }

        @Override
        public void plazaNotify(PlazanotifyBean plazanotifyBean) {
            if(plazanotifyBean != null){
                Logger.d(TAG, "=========plazaNotify=============" +plazanotifyBean.getType() );
                // Only "req_notify" notices are forwarded. Other types are logged and dropped; the
                // constant-first equals also handles a null type.
                if("req_notify".equals(plazanotifyBean.getType())){
                    BroadcastUtils.sendReqNotifyMessageBroadcast(XmppService.this,plazanotifyBean);
                }
            }
        }

        @Override
        public void systemMessageNotify(SystemMessage systemMessage) {

            if(systemMessage != null){
                Logger.d(TAG, "=========systemMessageNotify=============" +systemMessage.getBody() );
                // The message is inserted into the database before the broadcast is sent.
                SQLiteDBService.getInstence().insertSystemMessage(systemMessage);
                BroadcastUtils.sendSystemMessageBroadcast(XmppService.this,systemMessage);
            }

        }

        @Override
        public void hongBaoStatusNotify(HongBaoNotify hongBaoNotify) {
            // Status changes are only logged; nothing is stored or forwarded.
            Logger.d(TAG, "=========hongBaoStatusNotify=============" +hongBaoNotify.getStatus() );
        }

    };

}
