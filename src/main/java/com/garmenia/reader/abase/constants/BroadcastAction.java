/*
 * Broadcast action names shared by senders and by the receivers that listen for them.
 */
package com.garmenia.reader.abase.constants;

public class BroadcastAction {
	//消息通知
	final static public String ORDER_NOTIFY = "action.order.notify";

}
