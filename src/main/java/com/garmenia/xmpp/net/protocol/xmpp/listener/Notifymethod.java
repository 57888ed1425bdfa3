/*
 * Fans out XMPP client events to every registered IXmppNotify listener. Listeners sit in one
 * ordered list and are added at most once each. Each notify method walks that list by index and
 * calls the matching callback only on listeners whose XmppIsCallbackEnable() returns true; the
 * others are logged and skipped for that event. Most methods pass a LocalData field or the IQ
 * through unchanged. New chat messages are first copied into a ChatMessage, and a lost connection
 * reaches listeners only when its error text contains "conflict".
 */
package com.garmenia.xmpp.net.protocol.xmpp.listener;

import android.util.Log;

import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.HongBaoNotify;
import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.IXmppNotify;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.xmpp.pojo.LocalData;
import com.garmenia.xmpp.utils.log.Mylog;

import java.util.ArrayList;

public class Notifymethod implements iNotifymethod {
	/**
	 * Becomes true the first time notifyConnectionLost sees a "conflict" error; nothing in this
	 * class sets it back to false.
	 */
	boolean isbeiti = false;
	/**
	 * Registration order is dispatch order. Duplicates are kept out by the equals-based contains
	 * check in registerListener, not by the list itself.
	 */
	private ArrayList<IXmppNotify> XmpplistenerList = new ArrayList<IXmppNotify>();

	/**
	 * Adding a listener that is already present, or one equal to it, does nothing, so each
	 * listener gets one callback per event. A null item fails the contains check and then throws
	 * NullPointerException in the log call before add, so null never enters the list.
	 */
	public void registerListener(IXmppNotify item) {
		if (!XmpplistenerList.contains(item)) {
			Mylog.i("register Xmpp Event Listener for " + item.XmppGetItemName());
			XmpplistenerList.add(item);
		}
	}

	/**
	 * Null and unknown listeners are ignored. remove(Object) drops the first equal entry, and
	 * registerListener keeps entries unique, so that entry is the only one.
	 */
	public void unRegisterListener(IXmppNotify item) {
		if (item != null && XmpplistenerList.contains(item)) {
			Mylog.i("unregister Xmpp Event Listener for "
					+ item.XmppGetItemName());
			XmpplistenerList.remove(item);
		}
	}

	/**
	 * Returns the live list itself, not a copy. Changes made through it affect later dispatches
	 * and bypass the duplicate check in registerListener.
	 */
	public ArrayList<IXmppNotify> getXmpplistenerList() {
		return XmpplistenerList;
	}

	@Override
	public void notifyConnectionStateChange(LocalData localdata) {
		System.out.println("当前链接状态>>>>>>>>>>>>>>>>"
				+ localdata.getNewConnectionState().toString());
		if (XmpplistenerList != null) {
			// size() is re-read on every pass, so a listener added during dispatch is called in
			// the same pass. A callback that unregisters itself shifts later entries down by one,
			// so the listener right after it is not called for this event.
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				// A disabled listener stays registered and is only passed over for this event.
				if (listener.XmppIsCallbackEnable()) {
					listener.XmppConnectStateChangedEvent(
							localdata.getNewConnectionState(),
							localdata.getLastConnectionState());
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void notifyConnectionEstablished(LocalData localdata) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.XmppLoginedEvent(localdata);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void notifyConnectionLost(LocalData localdata) {
		if (localdata.getErrorMessage().contains("conflict")) {
			isbeiti = true;
			Mylog.i(" 被踢下线了 ");
			if (XmpplistenerList != null) {
				for (int i = 0; i < XmpplistenerList.size(); i++) {
					IXmppNotify listener = XmpplistenerList.get(i);
					if (listener.XmppIsCallbackEnable()) {
						listener.beiTi(localdata.getIq());
					} else {
						Mylog.i("ignore notify " + listener.XmppGetItemName());
					}
				}
			}
		}
	}

	@Override
	public void notifyAuthFailed(LocalData localdata) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.XmppAuthFailedEvent(localdata.getErrorMessage());
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void notifyLogoutEvent(LocalData localdata) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.XmppLogoutEvent();
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void notifyReceiveNewMessage(LocalData localdata) {
		//新消息的时候把Message构成ChatMessage
		Message msg=localdata.getMessage();
		// This single instance goes to every enabled listener, so a change one listener makes to
		// it is seen by the listeners after it.
		com.garmenia.xmpp.bean.ChatMessage cMsg=new
				com.garmenia.xmpp.bean.ChatMessage(msg.getFrom(), msg.getTo(), msg.getBody(), msg.getDate(), msg.getType(), "", msg.getBob(),false,true);
		cMsg.setImageUrl(msg.getImageUrl());
		cMsg.setSmallImageUrl(msg.getSmallpicture());
		cMsg.setVoiceUrl(msg.getVoiceUrl());
		cMsg.setVideoUrl(msg.getVideoUrl());
		cMsg.setDuration(msg.getDuration());
		cMsg.setMessageId(msg.getMsgId());
		cMsg.setUid(msg.getUid());
		cMsg.setName(msg.getName());
		cMsg.setAvatar(msg.getAvatar());
		System.out.println("getFromuser>>>>>>>>>>>>>>>>>>>>>>>>"+cMsg.getFromuser());
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				System.out.println(listener.toString()+">>>>>>>>>>>>>>>>>>>>>>>>");
				if (listener.XmppIsCallbackEnable()) {
					// Each listener receives both the raw Message and the converted ChatMessage.
					listener.XmppOnNewMessageArrivedEvent(localdata.getMessage(),cMsg);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void notifyReceiveMessageBack(LocalData localdata) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.XmppOnMessageReceipt();
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void notifyGroupMessageRecive(LocalData localdata) {
		Log.e("收到新群聊天消息后保存数据库 ",">>>>>>>>收到新群聊天消息后保存数据库 ");
		Log.e("收到新群聊天消gmsg ",localdata.getGmsg().toString());
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.XmppOnNewGroupMessageArrivedEvent(localdata.getGmsg());
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void notifyGroupMessageBackRecive(LocalData localdata) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.XmppOnGroupMessageReceipt();
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void notifyCreateGroup(LocalData localdata) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.XmppOnCreateGroupReceipt(localdata.getIq());
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void sendGroupAddMemberBack(IQ iq) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.sendGroupAddMemberBack(iq);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void sendGroupDeleteMemberBack(IQ mMessage) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.sendGroupDeleteMemberBack(mMessage);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void sendGroupQuietBack(IQ mMessage) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.sendGroupQuietBack(mMessage);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void sendGroupLeveUpBack(IQ mMessage) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.sendGroupLeveUpBack(mMessage);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void sendGroupHarmastInvitedBack(IQ mMessage) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.sendGroupHarmastInvitedBack(mMessage);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void sendGroupInvitedReBackBack(IQ mMessage) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.sendGroupInvitedReBackBack(mMessage);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void sendGroupRequestAddBack(IQ mMessage) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.sendGroupRequestAddBack(mMessage);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void sendGroupRequestDealWithBack(IQ mMessage) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.sendGroupRequestDealWithBack(mMessage);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void sendGroupGetOfflinMessageBack(IQ mMessage) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.sendGroupGetOfflinMessageBack(mMessage);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void sendGroupMakeFriendBack(IQ mMessage) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.sendGroupMakeFriendBack(mMessage);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void sendGroupAgreeFriendBack(IQ mMessage) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.sendGroupAgreeFriendBack(mMessage);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void sendGroupDeleteFriendBack(IQ mMessage) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.sendGroupDeleteFriendBack(mMessage);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void ReciverNOTIFY_joinrequest(IQ iq) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.ReciverNOTIFY_joinrequest(iq);
				} else {
					// The "notify2" tag, like "notify1" in ReciverNOTIFY_invite, lets the log show
					// which notify path skipped the listener.
					Mylog.i("ignore notify2 " + listener.XmppGetItemName());
				}
			}
		}

	}

	@Override
	public void ReciverNOTIFY_requestprocess(IQ iq) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.ReciverNOTIFY_requestprocess(iq);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void ReciverNOTIFY_invite(IQ iq) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.ReciverNOTIFY_invite(iq);
				} else {
					Mylog.i("ignore notify1 " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void ReciverNOTIFY_inviteprocess(IQ iq) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.ReciverNOTIFY_inviteprocess(iq);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void ReciverNOTIFY_personalrequest(IQ iq) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.ReciverNOTIFY_personalrequest(iq);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void ReciverNOTIFY_personalrequestagree(IQ iq) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.ReciverNOTIFY_personalrequestagree(iq);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void ReciverNOTIFY_personalrequestrefuse(IQ iq) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.ReciverNOTIFY_personalrequestrefuse(iq);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}

	}

	@Override
	public void ReciverNOTIFY_personalrequestdelete(IQ iq) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.ReciverNOTIFY_personalrequestdelete(iq);
				} else {
					System.out.println("这里是别人把我删除了  我接到的回调；这个方法会通知我 我被别人删除了");
					// getId, getFrom and getTo are read for printing only, and a null iq throws
					// here.
					System.out.println("这是getid>>>>>>>"+iq.getId());
					System.out.println("这是getFrom>>>>>>>"+iq.getFrom());
					System.out.println("这是getTo>>>>>>>"+iq.getTo());
					System.out.println("这是iq>>>>>>>"+iq.toString());
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void ReciverGroupChatNotify(IQ iq) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.ReciverGroupChatNotify(iq);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void getGroupOfflineMessageNumbleBack(IQ iq) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.getGroupOfflineMessageNumbleBack(iq);
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void getGroupOfflineMessageBack(IQ iq) {
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.getGroupOfflineMessageBack(iq);
					// The log runs after the callback. If the listener throws, the log is skipped
					// and so is every listener after it, because nothing in this loop catches
					// exceptions.
					Log.e("notifymethed", "b.XmppGetItemName()>>>>>>>>>getGroupOfflineMessageBack(IQ iq)" +iq.toString());
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	}

	@Override
	public void plazaNotify(PlazanotifyBean plazanotifyBean){
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.plazaNotify(plazanotifyBean);
					Log.e("plazaNotify", "plazaNotify==========" );
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	};
	@Override
	public void systemMessageNotify(SystemMessage systemMessage){
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.systemMessageNotify(systemMessage);
					Log.e("systemMessageNotify", "systemMessageNotify==========" );
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	};

	public void hongBaoStatusNotify(HongBaoNotify hongBaoNotify){
		if (XmpplistenerList != null) {
			for (int i = 0; i < XmpplistenerList.size(); i++) {
				IXmppNotify listener = XmpplistenerList.get(i);
				if (listener.XmppIsCallbackEnable()) {
					listener.hongBaoStatusNotify(hongBaoNotify);
					Log.e("hongBaoStatusNotify", "hongBaoStatusNotify==========" );
				} else {
					Mylog.i("ignore notify " + listener.XmppGetItemName());
				}
			}
		}
	};
}
