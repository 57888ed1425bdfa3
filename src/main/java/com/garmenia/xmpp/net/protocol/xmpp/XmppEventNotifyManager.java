/*
 * Singleton hub that keeps a Notifymethod listener registry and routes XMPP events to registered
 * IXmppNotify listeners. notifyAllListener posts a LocalData to a Handler on the main looper, and
 * startNotifyUIListener then picks the Notifymethod call that matches the event type, so those
 * callbacks run on the UI thread. plazaNotify, systemMessageNotify and hongBaoStatusNotify skip
 * the handler and forward on the caller's thread. clear drops both the registry and the shared
 * instance, so the next getInstence call builds a fresh manager.
 */
package com.garmenia.xmpp.net.protocol.xmpp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garmenia.xmpp.bean.HongBaoNotify;
import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.listener.Notifymethod;
import com.garmenia.xmpp.pojo.LocalData;
import com.garmenia.xmpp.utils.log.Mylog;

import java.util.ArrayList;

/**
 * xmpp状态事件 通知中心 (注册,注销监听,在主线程分发回调)
 */
public class XmppEventNotifyManager {

	/**
	 * Created lazily by getInstence and reset to null by clear.
	 */
	private static XmppEventNotifyManager instence;
	/**
	 * The message code that marks queued events; handleMessage ignores any other code.
	 */
	private final int NOTIFY_UI_XMPP_EVENT_OCCURED = 10086;
	/**
	 * Null after clear; the register, notify and dispatch methods check it first and then do
	 * nothing.
	 */
	private Notifymethod notifymethod;
	private Object lock = new Object();
	/**
	 * Bound to the main looper, so handleMessage and every listener call it makes run on the UI
	 * thread, whichever thread posted the event.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_UI_XMPP_EVENT_OCCURED: {
				// Only notifyAllListener posts this code, and it always sets obj to a LocalData,
				// so the cast holds.
				LocalData item = (LocalData) msg.obj;
				startNotifyUIListener(item);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Private; instances come only from getInstence.
	 */
	private XmppEventNotifyManager() {
		synchronized (lock) {
			notifymethod = new Notifymethod();
		}
	}

	/**
	 * Builds a new manager on the first call and again after clear has reset the field.
	 */
	public static XmppEventNotifyManager getInstence() {
		if (instence == null) {
			Mylog.e("XmppEventNotifyManager----------instance");
			instence = new XmppEventNotifyManager();
		}
		return instence;
	}

	/** 注销时清除 **/
	public void clear() {
		// A caller still holding the old instance keeps a null registry, so that instance's
		// registrations and notifications become no-ops.
		Mylog.e("XmppEventNotifyManager----------clear");
		if (instence != null) {
			notifymethod = null;
			instence = null;
		}
	}

	/**
	 * 注册信息监听
	 * 
	 * @param item
	 */
	public void registerListener(IXmppNotify item) {
		// Null listeners are ignored, and registrations made after clear are dropped.
		if (notifymethod != null && item != null)
			notifymethod.registerListener(item);
	}

	/**
	 * 注销信息监听
	 * 
	 * @param item
	 */
	public void unRegisterListener(IXmppNotify item) {
		if (notifymethod != null && item != null) {
			notifymethod.unRegisterListener(item);
		}
	}

	/**
	 * 通知所有监听对象
	 * 
	 * @param localData
	 */
	public void notifyAllListener(LocalData localData) {
		if (mHandler != null) {
			// Only queues the event and returns at once; listeners run later on the main thread,
			// in the order the events were posted from a given thread.
			Message msg = mHandler.obtainMessage(NOTIFY_UI_XMPP_EVENT_OCCURED);
			msg.obj = localData;
			mHandler.sendMessage(msg);

		}
	}

	public void plazaNotify(PlazanotifyBean data)
	{
		if(notifymethod!=null)
		{
			// Calls the listeners directly on the caller's thread, with no handler hop; the two
			// methods below do the same.
			notifymethod.plazaNotify(data);
		}
	}
	public void systemMessageNotify(SystemMessage data)
	{
		if(notifymethod!=null)
		{
			notifymethod.systemMessageNotify(data);
		}
	}
	
	

	public void hongBaoStatusNotify(HongBaoNotify data)
	{
		if(notifymethod!=null)
		{
			notifymethod.hongBaoStatusNotify(data);
		}
	}
	/**
	 * Returns the registry's own list as given by Notifymethod.
	 */
	public ArrayList<IXmppNotify> getIXmppEventListeners() {
		return notifymethod.getXmpplistenerList();
	}

	/**
	 * UI回调
	 * 
	 * @param data
	 */
	private void startNotifyUIListener(LocalData data) {
		// Events already queued when clear runs reach this point and are dropped.
		if (notifymethod == null)
			return;
		// Connection, login and message events pass the whole LocalData, group and friend events
		// pass only data.getIq(), and types not listed here fall to default and reach no listener.
		switch (data.getType()) {
		case XMPP_CONNECTION_STATE_CHANGED_EVENT:
			notifymethod.notifyConnectionStateChange(data);
			break;

		case XMPP_CONNECTION_ESTABLISHED_EVENT:
			notifymethod.notifyConnectionEstablished(data);
			break;

		case XMPP_CONNECTION_LOST_EVENT:
			notifymethod.notifyConnectionLost(data);
			break;

		case XMPP_AUTH_FAILED_EVENT:
			notifymethod.notifyAuthFailed(data);
			break;

		case XMPP_LOGOUT_SUCCESS_EVENT:
			notifymethod.notifyLogoutEvent(data);
			break;

		case XMPP_MESSAGE_PACKAGE_RECEIVE_EVENT:
			notifymethod.notifyReceiveNewMessage(data);
			break;

		case XMPP_MESSAGE_BACK_RECEIVE_EVENT:
			notifymethod.notifyReceiveMessageBack(data);
			break;

		case XMPP_GROUPMESSAGE_RECEIVE_EVENT:
			notifymethod.notifyGroupMessageRecive(data);
			break;

		case XMPP_GROUPMESSAGE_BACK_RECEIVE_EVENT:
			notifymethod.notifyGroupMessageBackRecive(data);
			break;

		case XMPP_GROUPCREATED_BACK_RECEIVE_EVENT:
			notifymethod.notifyCreateGroup(data);
			break;
			
		case sendGroupAddMemberBack:
			notifymethod.sendGroupAddMemberBack(data.getIq());
			break;
		case sendGroupDeleteMemberBack:
			notifymethod.sendGroupDeleteMemberBack(data.getIq());
			break;
		case sendGroupQuietBack:
			notifymethod.sendGroupQuietBack(data.getIq());
			break;
		case sendGroupLeveUpBack:
			notifymethod.sendGroupLeveUpBack(data.getIq());
			break;
		case sendGroupHarmastInvitedBack:
			notifymethod.sendGroupHarmastInvitedBack(data.getIq());
			break;
		case sendGroupInvitedReBackBack:
			notifymethod.sendGroupInvitedReBackBack(data.getIq());
			break;
		case sendGroupRequestAddBack:
			notifymethod.sendGroupRequestAddBack(data.getIq());
			break;
		case sendGroupRequestDealWithBack:
			notifymethod.sendGroupRequestDealWithBack(data.getIq());
			break;
		case sendGroupGetOfflinMessageBack:
			notifymethod.sendGroupGetOfflinMessageBack(data.getIq());
			break;
		case sendGroupMakeFriendBack:
			notifymethod.sendGroupMakeFriendBack(data.getIq());
			break;
			
		case sendGroupAgreeFriendBack:
		
			notifymethod.sendGroupAgreeFriendBack(data.getIq());
			break;
		
		case sendGroupDeleteFriendBack:
			notifymethod.sendGroupDeleteFriendBack(data.getIq());
			break;
		case NOTIFY_joinrequest:
			notifymethod.ReciverNOTIFY_joinrequest(data.getIq());
			break;
		case NOTIFY_requestprocess:
			notifymethod.ReciverNOTIFY_requestprocess(data.getIq());
			break;
		case NOTIFY_invite:
			notifymethod.ReciverNOTIFY_invite(data.getIq());
			break;
		case NOTIFY_inviteprocess:
			notifymethod.ReciverNOTIFY_inviteprocess(data.getIq());
			break;
		case NOTIFY_personalrequest:
			notifymethod.ReciverNOTIFY_personalrequest(data.getIq());
			break;
		case NOTIFY_personalrequestagree:
			notifymethod.ReciverNOTIFY_personalrequestagree(data.getIq());
			break;
		case NOTIFY_personalrequestrefuse:
			notifymethod.ReciverNOTIFY_personalrequestrefuse(data.getIq());
			break;
		case NOTIFY_personalrequestdelete:
			notifymethod.ReciverNOTIFY_personalrequestdelete(data.getIq());
			break;
		case GROUPCHATNOTIFY:
			notifymethod.ReciverGroupChatNotify(data.getIq());
			break;
		case getGroupOfflineMessageNumble:
			notifymethod.getGroupOfflineMessageNumbleBack(data.getIq());
			break;
		case getGroupOfflineMessage:
			notifymethod.getGroupOfflineMessageBack(data.getIq());
			break;
		// System messages can arrive this way through the handler as well as through the direct
		// systemMessageNotify method above.
		case XMPP_MESSAGE_SYSTEM_RECEIVE_EVENT:
			notifymethod.systemMessageNotify(data.getSystemMessage());
			break;
		default:
			break;
		}
	}

	

}
