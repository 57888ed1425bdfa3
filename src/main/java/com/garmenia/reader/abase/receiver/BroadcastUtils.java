/*
 * Sends broadcasts that only this app's own receivers get. Each public method builds an Intent
 * from a fixed action string, may attach a "data" or "num" extra, and hands it to
 * sendAppBroadcast. The request-notify variant also increments a stored counter, posts the bean on
 * the default EventBus and raises an app notification.
 */
package com.garmenia.reader.abase.receiver;

import android.content.Context;
import android.content.Intent;

import com.and.base.util.Logger;
import com.and.base.util.PreferenceUtils;
import com.garmenia.reader.MyApplication;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SystemMessage;

import org.greenrobot.eventbus.EventBus;

public class BroadcastUtils {
	private static String TAG = BroadcastUtils.class.getSimpleName();

	public static final String ACTION_BEITI = "action_beiti";
	public static final String ACTION_FRIEND_UPCONTACT = "action_update_contact";
	public static final String ACTION_FRIEND_ADD = "action_friend_add";
	// 有新的消息
	public static final String ACTION_GENERAL_MSG = "action_general_msg";
	// 未读消息数量
	public static final String ACTION_HAS_NOT_READ = "action_has_not_read";
	// 所有设置已读
	public static final String ACTION_ALL_READ = "action_all_read";
	// 系统消息----
	public static final String ACTION_SYSTEM_MESSAGE = "action_system_message";

	/**
	 * setPackage makes the broadcast deliverable only to receivers inside this application's
	 * package, so the action strings need no global uniqueness.
	 */
	private static void sendAppBroadcast(Context ctx, Intent intent) {
		intent.setPackage(ctx.getPackageName());
		ctx.sendBroadcast(intent);
	}

	public static void sendUpdateContactBroadcast(Context ctx) {
		Intent intent = new Intent(ACTION_FRIEND_UPCONTACT);
		sendAppBroadcast(ctx, intent);
	}

	public static void sendFriendRequestBroadcast(Context ctx) {
		Intent intent = new Intent(ACTION_FRIEND_ADD);
		sendAppBroadcast(ctx, intent);
	}

	public static void sendNewMsgBroadcast(Context ctx, ChatMessage chatMessage) {
		// A null message is logged and dropped, and no broadcast goes out.
		if (chatMessage == null) {
			Logger.d(TAG, "chatMessage is null");
			return;
		}
		Intent intent = new Intent(ACTION_GENERAL_MSG);
		// The same "data" key carries the payload for chat, system and request broadcasts, so
		// receivers must tell them apart by action, not by extra key.
		intent.putExtra("data", chatMessage);
		sendAppBroadcast(ctx, intent);

	}

	public static void sendHasNotReadBroadcast(Context ctx, int num) {
		Intent intent = new Intent(ACTION_HAS_NOT_READ);
		intent.putExtra("num", num);
		sendAppBroadcast(ctx, intent);
	}

	public static void sendAllReadBroadcast(Context ctx) {
		Intent intent = new Intent(ACTION_ALL_READ);
		sendAppBroadcast(ctx, intent);
	}

	public static void sendBeiTiBroadcast(Context ctx) {
		Intent intent = new Intent(ACTION_BEITI);
		sendAppBroadcast(ctx, intent);
	}

	public static void sendSystemMessageBroadcast(Context ctx, SystemMessage message) {
		// Unlike sendNewMsgBroadcast, a null message is skipped silently, with no log line.
		if (message != null) {
			Intent intent = new Intent(ACTION_SYSTEM_MESSAGE);
			intent.putExtra("data", message);
			sendAppBroadcast(ctx, intent);
		}
	}

	/**
	 * Being private, this action can only be matched by receivers that repeat the literal string.
	 */
	private static final String ACTION_REQ_NOTIFY = "action_req_notify";

	public static void sendReqNotifyMessageBroadcast(Context ctx, PlazanotifyBean notify) {
		if (notify != null) {
			Intent intent = new Intent(ACTION_REQ_NOTIFY);
			intent.putExtra("data", notify);
			sendAppBroadcast(ctx, intent);
			// The stored count starts from 0 when absent, so the first request stores 1 and the
			// second stores 2.
			int req_notify_num = PreferenceUtils.getPrefInt(ctx, "req_notify_num", 0);
			PreferenceUtils.setPrefInt(ctx, "req_notify_num", req_notify_num + 1);
			EventBus.getDefault().post(notify);

			Logger.i("lx", "发送了请求");

			// Passes 2, the bean's message text and null straight to the application's
			// notification method.
			MyApplication.getApplication().sendNotification(2, notify.getMsg(), null);
		}
	}

}
