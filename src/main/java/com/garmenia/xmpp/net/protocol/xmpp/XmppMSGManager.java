/*
 * Keeps one shared XMPP session manager that sits between the app and a single XmppProtocol
 * connection. App calls go outward through guard methods that refuse and return early unless the
 * protocol exists and reports it is authenticated, then hand the request to the protocol. Inbound
 * callbacks, received as XmppListener, are wrapped in a LocalData tagged with an XmppEvent and
 * broadcast through XmppEventNotifyManager. The protocol reference, the heartbeat timer and the
 * login context are shared state: xmppLogin creates the protocol, onJxaAuth starts the heartbeat,
 * and clear tears both down and drops the singleton.
 */
package com.garmenia.xmpp.net.protocol.xmpp;

import android.content.Context;
import android.util.Log;

import com.garmenia.xmpp.bean.HongBaoNotify;
import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppData;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppEvent;
import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.xmpp.pojo.LocalData;
import com.garmenia.xmpp.utils.log.Mylog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * xmpp协议适配器外观<br>
 * 单例
 * 
 */
public class XmppMSGManager implements XmppListener {

	/**
	 * Shared instance, built lazily by getInstence and reset to null by clear, so the next
	 * getInstence after a clear yields a fresh manager with no protocol and no timer.
	 */
	private static XmppMSGManager instence;
	/**
	 * Current connection. It is null before the first login and after clear, and xmppLogin
	 * replaces it with a new protocol each time it runs while not authenticated.
	 */
	private XmppProtocol mProtocol = null;
	/**
	 * Created only in onJxaAuth and only when null. It is cancelled and nulled on auth failure, on
	 * the logout event and in clear, so this manager runs at most one heartbeat schedule at a
	 * time.
	 */
	private Timer timer;// 用来提交心跳包定时器

	/**
	 * Package-private; xmppLogin assigns it before building the protocol.
	 */
	Context context;

	private XmppMSGManager() {
	};

	/**
	 * Returns the shared manager, building a new one on the first call and again after clear has
	 * reset the instance.
	 */
	public static XmppMSGManager getInstence() {
		if (instence == null) {

			instence = new XmppMSGManager();
			// 顺带创建xmpp消息管理器
			XmppEventNotifyManager.getInstence();
		}
		return instence;
	}

	/**
	 * The timer is cancelled before the protocol is shut down, so no scheduled ping runs against a
	 * connection that is closing. The whole body is skipped when the singleton is already null.
	 */
	public void clear() {
		if (instence != null) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (mProtocol != null) {
				// logout runs only while authenticated; a protocol still connecting or logging in is
				// logged off too, so its connection and thread end with it.
				if (isLogined()) {
					mProtocol.logout();
					mProtocol.logoff();
				} else if (mProtocol.getConnectionState() != XmppConnectionState.XMPP_STATE_IDLE) {
					mProtocol.logoff();
				}
				// Once the reference is dropped, isLogined and every send guard on this object
				// return false or refuse.
				mProtocol = null;
			}

			instence = null;
		}

	}

	/**
	 * 设置xmpp数据
	 * @param data
	 */
	public void setXmppData(XmppData data) {
		// Ignored when no protocol exists yet. Before the first login, data can only be supplied
		// through xmppLogin.
		if (mProtocol != null) {
			mProtocol.setXmppData(data);
		}
	}

	/**
	 * Null before any login and after clear.
	 */
	public XmppData getXmppData() {
		if (mProtocol != null) {
			return mProtocol.getXmppData();
		}
		return null;
	}

	/**
	 * 登陆xmpp服务器
	 * @param context
	 * @param data
	 */
	public void xmppLogin(Context context, XmppData data) {
		// Does nothing while already authenticated, even when different data is passed. Otherwise
		// any previous protocol that is not idle is logged off first, so two connections never run
		// side by side. The login result arrives later, through onJxaAuth or onJxaAuthFailed.
		if (!isLogined()) {
			this.context = context;
			if (mProtocol != null) {
				Mylog.d("xmppLogin getConnectionState:" + mProtocol.getConnectionState());
				if (mProtocol.getConnectionState() != XmppConnectionState.XMPP_STATE_IDLE) {
					mProtocol.logoff();
				}
			}
			// This manager is passed as the listener, so all of the callbacks below come from this
			// protocol.
			mProtocol = new XmppProtocol(context, data, this);
			mProtocol.start();
		}
	}

	/**
	 * 注销当前登陆用户
	 */
	public void xmppLogOff() {
		// Has an effect only when authenticated. A protocol that is still connecting or logging in
		// is stopped instead by clear or by the next xmppLogin.
		if (isLogined()) {
		
			
			mProtocol.logoff();
		}
	}

	public void xmppSendFeedBack() {
		

		if (isLogined()) {

		}
	}

	/**
	 * 设置用户在线状态
	 * @return
	 */
	public boolean xmppSendPresence() {
		Mylog.d("calling xmppSendPresence");
		// Returns false without sending when not authenticated.
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return false;
		}
		// The two nulls and 50 go unchanged to XmppProtocol.setStatus.
		mProtocol.setStatus(null, null, 50);
		return true;
	}

	/**
	 * 发送消息
	 * @param msg
	 * @return
	 */
	public boolean xmppSendChatMessage(Message msg) {
		Mylog.d("calling xmppSendMessage");
		// A null message returns false without logging a refusal. Otherwise the result is whatever
		// the protocol's send returns.
		if (null != msg) {
			if (mProtocol == null || !mProtocol.isAuthenticated()) {
				Mylog.w("No XMPP Connection.Refuse");
				return false;
			}

			return mProtocol.sendChatMessage(msg);
		}

		return false;
	}

	/**
	 * 发送消息
	 * @param msg
	 * @return
	 */
	public boolean xmppSendDanMuMessage(Message msg) {
		Mylog.d("calling xmppSendMessage");
		// Differs from the chat and group sends on refusal: it also calls onJxaConnFailed with the
		// message id as the error text, so listeners receive XMPP_CONNECTION_LOST_EVENT carrying
		// that id. A null message returns false and sends no event.
		if (null != msg) {
			if (mProtocol == null || !mProtocol.isAuthenticated()) {
				Mylog.w("No XMPP Connection.Refuse");
				onJxaConnFailed(msg.getMsgId());
				return false;
			}

			return mProtocol.sendDanMuMessage(msg);
		}

		return false;
	}

	/**
	 * 发送群消息
	 * @param msg
	 * @return
	 */
	public boolean xmppSendGroupMessage(GroupMessage msg) {
		Mylog.d("calling xmppSendGroupMessage");
		// Same guard and return rules as xmppSendChatMessage.
		if (null != msg) {
			if (mProtocol == null || !mProtocol.isAuthenticated()) {
				Mylog.w("No XMPP Connection.Refuse");
				return false;
			}

			return mProtocol.sendGroupMessage(msg);
		}

		return false;
	}

	/**
	 * c2s心跳包
	 */
	public void xmppSendPingRequest() {
		// Runs on every heartbeat tick. While not authenticated it only logs a warning, so ticks
		// that fire during a dropped connection send nothing.
		Mylog.d("calling xmppSendMessage");

		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}

		mProtocol.sendPingRequest();

		return;
	}

	/**
	 * 创建群
	 * @param mMessage
	 */
	public void xmppCreateGroup(IQ mMessage) {
		// The server's answer comes back asynchronously through onGroupCreatedBackEvent.
		Mylog.d("calling xmppCreateGroup");

		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendCreateGroup(mMessage);
		return;
	}


	/**
	 * From here down to sendGroupDeleteFriend, each listener method is an outgoing group or friend
	 * request with the same authentication guard. Each reply returns through the matching method
	 * ending in Back further down.
	 */
	@Override
	public void sendGroupAddMember(IQ iq) {
		Mylog.d("calling xmppAddGroupMember");
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendGroupAddMember(iq);

	}

	@Override
	public void sendGroupDeleteMember(IQ iq) {
		Mylog.d("calling xmppAddGroupMember");
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendGroupDeleteMember(iq);

	}

	@Override
	public void sendGroupQuiet(IQ iq) {
		Mylog.d("calling xmppAddGroupMember");
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendGroupQuiet(iq);

	}

	@Override
	public void sendGroupLeveUp(IQ iq) {
		Mylog.d("calling xmppAddGroupMember");
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendGroupLeveUp(iq);

	}

	@Override
	public void sendGroupHarmastInvited(IQ iq) {
		Mylog.d("calling xmppAddGroupMember");
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendGroupHarmastInvited(iq);

	}

	@Override
	public void sendGroupInvitedReBack(IQ iq) {
		Mylog.d("calling xmppAddGroupMember");
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendGroupInvitedReBack(iq);

	}

	@Override
	public void sendGroupRequestAdd(IQ iq) {
		Mylog.d("calling xmppAddGroupMember");
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendGroupRequestAdd(iq);

	}

	@Override
	public void sendGroupRequestDealWith(IQ iq) {
		Mylog.d("calling xmppAddGroupMember");
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendGroupRequestDealWith(iq);

	}

	@Override
	public void sendGroupGetOfflinMessage(IQ iq) {
		Mylog.d("calling xmppAddGroupMember");
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendGroupGetOfflinMessage(iq);

	}

	@Override
	public void sendGroupMakeFriend(IQ iq) {
		Mylog.d("calling xmppAddGroupMember");
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendGroupMakeFriend(iq);

	}

	@Override
	public void sendGroupAgreeFriend(IQ iq) {
		Mylog.d("calling xmppAddGroupMember");
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendGroupAgreeFriend(iq);

	}

	@Override
	public void sendGroupDeleteFriend(IQ iq) {
		Mylog.d("calling xmppAddGroupMember");
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.sendGroupDeleteFriend(iq);

	}

	/**
	 * The reply arrives through getGroupMessageOfflineNumbleBack.
	 */
	public void getGroupMessageOfflineNumble(IQ iq) {
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.getGroupOffLineMessageNumble(iq);
	}

	/**
	 * The reply arrives through getGroupOfflineMessageBack.
	 */
	public void getGroupMessageOffline(IQ iq) {
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return;
		}
		mProtocol.getGroupOffLineMessage(iq);

	}

	/**
	 * 回应服务器s2c心跳包
	 * @param id
	 * @param from
	 * @param to
	 */
	private void xmppSendPingResponse(String id, String from, String to) {
		// Answers only while authenticated. Otherwise the server ping gets no reply.
		if (isLogined()) {
			mProtocol.sendPingResponse(id, from, to);
		}
	}

	/**
	 * 是否登陆状态
	 * @return
	 */
	public boolean isLogined() {
		// True only when a protocol exists and reports that it is authenticated. Every false
		// result also logs the refusal warning, including the internal checks made by xmppLogin,
		// clear and xmppLogOff.
		if (mProtocol == null || !mProtocol.isAuthenticated()) {
			Mylog.w("No XMPP Connection.Refuse");
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Both overloads publish the same connection-lost event with msg as the error text.
	 * conflictSid is not passed on.
	 */
	@Override
	public void onJxaConnFailed(String msg, String conflictSid) {
		LocalData data = new LocalData(XmppEvent.XMPP_CONNECTION_LOST_EVENT);
		data.setErrorMessage(msg);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void onJxaConnFailed(String msg) {
		LocalData data = new LocalData(XmppEvent.XMPP_CONNECTION_LOST_EVENT);
		data.setErrorMessage(msg);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void onJxaConnStateChange(XmppConnectionState state,
			XmppConnectionState lastState) {

		// Both state and lastState must be non-null, because toString is called on each.
		Mylog.e("onJxaConnStateChange:" + "state=" + state.toString()
				+ ";lastState=" + lastState.toString());

		LocalData data = new LocalData(XmppEvent.XMPP_CONNECTION_STATE_CHANGED_EVENT);
		data.setNewConnectionState(state);
		data.setLastConnectionState(lastState);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);

	}

	/**
	 * Listeners receive the jid and password. giftVersion is not used here. Presence is sent
	 * before the heartbeat starts.
	 */
	@Override
	public void onJxaAuth(String username, String passwrod, String giftVersion) {
		LocalData data = new LocalData(XmppEvent.XMPP_CONNECTION_ESTABLISHED_EVENT);
		data.setJid(username);
		data.setPwd(passwrod);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);

		// 设置用户状态
		getInstence().xmppSendPresence();

		// If authentication succeeds again while a timer already exists, the existing schedule
		// continues and no second one is added. Timer(true) runs as a daemon thread. With a delay
		// of 1000 ms and a period of 120000 ms, the first ping goes out about 1 s after
		// authentication, then at about 121 s, 241 s and so on.
		if (timer == null) {
			timer = new Timer(true);
			// 定时任务。参数1是TimerTask对象，即定时要做的事情，参数2是delay，即多少时间之后执行，参数3是周期，单位毫秒
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					getInstence().xmppSendPingRequest();
					Mylog.d("客户端发送c2s心跳包");

				}
			};

			// 间隔120秒发送一个心跳包
			timer.schedule(task, 1 * 1000, 120 * 1000);

		}

	}

	@Override
	public void onJxaAuthFailed(String message) {
		// The failure message is only logged. The event sent to listeners carries no error text.
		Mylog.e("onJxaAuthFailed:" + message);
		LocalData data = new LocalData(XmppEvent.XMPP_AUTH_FAILED_EVENT);

		XmppEventNotifyManager.getInstence().notifyAllListener(data);

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	@Override
	public void onJxaLogoutEvent(boolean result) {

		LocalData data = new LocalData(XmppEvent.XMPP_LOGOUT_SUCCESS_EVENT);

		XmppEventNotifyManager.getInstence().notifyAllListener(data);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	@Override
	public void onJxaChangePasswordEvent(int code, String newPwd) {

	}

	@Override
	public void onJxaStatusEvent(String user, String show) {

		Log.d("收到Presence状态变换 " + user + "  " + show, show);

	}

	@Override
	public void onJxaErrorOccur(String code, String nameSpace) {

	}

	@Override
	public void onJxaMessageEvent(com.garmenia.xmpp.net.protocol.xmpp.packact.Message msg) {
		Mylog.d("收到来自 " + msg.getFromNick() + " 的消息 " + msg.getBody());
		LocalData data = new LocalData(XmppEvent.XMPP_MESSAGE_PACKAGE_RECEIVE_EVENT);
		data.setMessage(msg);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);

	}

	@Override
	public void onJxaGetMessageBackEvent(String from, String id) {
		Mylog.d("收到来自 " + from + " 的消息回执。id为  " + id);
		LocalData data = new LocalData(XmppEvent.XMPP_MESSAGE_BACK_RECEIVE_EVENT);

		XmppEventNotifyManager.getInstence().notifyAllListener(data);

	}

	@Override
	public void onJxaRegisterEvent(String jid, String password, String user) {


	}

	@Override
	public void onJxaGetPingEvent(int type, String id, String from, String to) {
		switch (type) {
			case 0 :
				Mylog.d("服务器发送s2c心跳包");
				xmppSendPingResponse(id, from, to);
				Mylog.e("id " + id);
				break;
			case 1 :
				Mylog.d("服务器响应c2s心跳包");
				
				break;
		}
	}

	@Override
	public void onGroupMessageReciverEvent(GroupMessage gmsg) {
		Mylog.d("收到来群消息" + gmsg.toString());
		LocalData data = new LocalData(XmppEvent.XMPP_GROUPMESSAGE_RECEIVE_EVENT);
		data.setGmsg(gmsg);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void onGroupMessageReciverBackEvent(String from, String id) {
		Mylog.d("收到来自 " + from + " 的消息。id为  " + id);
		LocalData data = new LocalData(XmppEvent.XMPP_GROUPMESSAGE_BACK_RECEIVE_EVENT);

		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	// 创建群成功
	@Override
	public void onGroupCreatedBackEvent(IQ iq) {
		LocalData data = new LocalData(XmppEvent.XMPP_GROUPCREATED_BACK_RECEIVE_EVENT);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	/**
	 * Each reply callback from here on wraps its IQ in a LocalData tagged with the XmppEvent of
	 * the same name, then broadcasts it.
	 */
	@Override
	public void sendGroupAddMemberBack(IQ iq) {
		LocalData data = new LocalData(XmppEvent.sendGroupAddMemberBack);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void sendGroupDeleteMemberBack(IQ mMessage) {
		LocalData data = new LocalData(XmppEvent.sendGroupDeleteMemberBack);
		data.setIq(mMessage);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void sendGroupQuietBack(IQ mMessage) {
		LocalData data = new LocalData(XmppEvent.sendGroupQuietBack);
		data.setIq(mMessage);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void sendGroupLeveUpBack(IQ mMessage) {
		LocalData data = new LocalData(XmppEvent.sendGroupLeveUpBack);
		data.setIq(mMessage);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void sendGroupHarmastInvitedBack(IQ mMessage) {
		LocalData data = new LocalData(XmppEvent.sendGroupHarmastInvitedBack);
		data.setIq(mMessage);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);

	}

	@Override
	public void sendGroupInvitedReBackBack(IQ mMessage) {
		LocalData data = new LocalData(XmppEvent.sendGroupInvitedReBackBack);
		data.setIq(mMessage);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void sendGroupRequestAddBack(IQ mMessage) {
		LocalData data = new LocalData(XmppEvent.sendGroupRequestAddBack);
		data.setIq(mMessage);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void sendGroupRequestDealWithBack(IQ mMessage) {
		LocalData data = new LocalData(XmppEvent.sendGroupRequestDealWithBack);
		data.setIq(mMessage);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void sendGroupGetOfflinMessageBack(IQ mMessage) {
		LocalData data = new LocalData(XmppEvent.sendGroupGetOfflinMessageBack);
		data.setIq(mMessage);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void sendGroupMakeFriendBack(IQ mMessage) {
		LocalData data = new LocalData(XmppEvent.sendGroupMakeFriendBack);
		data.setIq(mMessage);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void sendGroupAgreeFriendBack(IQ mMessage) {
		LocalData data = new LocalData(XmppEvent.sendGroupAgreeFriendBack);
		data.setIq(mMessage);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void sendGroupDeleteFriendBack(IQ mMessage) {

		LocalData data = new LocalData(XmppEvent.sendGroupDeleteFriendBack);
		data.setIq(mMessage);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
		notifywindow();

	}

	@Override
	public void ReciverNOTIFY_joinrequest(IQ iq) {
		LocalData data = new LocalData(XmppEvent.NOTIFY_joinrequest);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
		notifywindow();

	}

	@Override
	public void ReciverNOTIFY_requestprocess(IQ iq) {
		LocalData data = new LocalData(XmppEvent.NOTIFY_requestprocess);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
		notifywindow();

	}

	@Override
	public void ReciverNOTIFY_invite(IQ iq) {
		LocalData data = new LocalData(XmppEvent.NOTIFY_invite);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
		notifywindow();

	}

	@Override
	public void ReciverNOTIFY_inviteprocess(IQ iq) {
		LocalData data = new LocalData(XmppEvent.NOTIFY_inviteprocess);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
		notifywindow();

	}

	@Override
	public void ReciverNOTIFY_personalrequest(IQ iq) {
		LocalData data = new LocalData(XmppEvent.NOTIFY_personalrequest);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
		notifywindow();

	}

	@Override
	public void ReciverNOTIFY_personalrequestagree(IQ iq) {
		LocalData data = new LocalData(XmppEvent.NOTIFY_personalrequestagree);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
		notifywindow();

	}

	@Override
	public void ReciverNOTIFY_personalrequestrefuse(IQ iq) {
		LocalData data = new LocalData(XmppEvent.NOTIFY_personalrequestrefuse);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
		notifywindow();

	}

	@Override
	public void ReciverNOTIFY_personalrequestdelete(IQ iq) {
		LocalData data = new LocalData(XmppEvent.NOTIFY_personalrequestdelete);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
		notifywindow();

	}

	@Override
	public void ReciverGroupChatNotify(IQ iq) {
		LocalData data = new LocalData(XmppEvent.GROUPCHATNOTIFY);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
		notifywindow();

	}

	@Override
	public void getGroupMessageOfflineNumbleBack(IQ iq) {
		LocalData data = new LocalData(XmppEvent.getGroupOfflineMessageNumble);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void getGroupOfflineMessageBack(IQ iq) {
		LocalData data = new LocalData(XmppEvent.getGroupOfflineMessage);
		data.setIq(iq);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	private void notifywindow() {

	}

	@Override
	public void onMessageEvent(Message msg) {
		Mylog.d("收到来群消息onMessageEvent" + msg.toString());

	}

	@Override
	public void plazaNotify(PlazanotifyBean plazanotifyBean) {
		XmppEventNotifyManager.getInstence().plazaNotify(plazanotifyBean);
	}

	@Override
	public void systemMessageEvent(SystemMessage systemMessage) {
		LocalData data = new LocalData(XmppEvent.XMPP_MESSAGE_SYSTEM_RECEIVE_EVENT);
		data.setSystemMessage(systemMessage);
		XmppEventNotifyManager.getInstence().notifyAllListener(data);
	}

	@Override
	public void hongBaoNotify(HongBaoNotify hongBaoNotify) {
		// A null notification is dropped. Otherwise it goes to the notifier's dedicated status
		// method rather than to notifyAllListener.
		if (hongBaoNotify != null) {
			XmppEventNotifyManager.getInstence().hongBaoStatusNotify(hongBaoNotify);
		}

	}

}
