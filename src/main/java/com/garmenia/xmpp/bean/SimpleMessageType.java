/*
 * Maps chat kinds to integer codes 1 to 4, with OTHER as 0; both static converters compare literal
 * values rather than reading the type field.
 */
package com.garmenia.xmpp.bean;

/**
 * 简单的消息类型
 */
public enum SimpleMessageType {
	/**
	 * 单聊
	 */
	CHATMESSAGE(1),
	/**
	 * 群聊
	 */
	GROUPMESSAGE(2),

	/**
	 * 讨论组
	 */
	DISCUSSMESSAGE(3),
	/**
	 * 公告消息
	 */
	NOTICEMESSAGE(4),
	/**
	 * 缺省
	 */
	OTHER(0);

	private int type = -1;

	SimpleMessageType(int type) {
		this.type = type;
	}

	public static SimpleMessageType getType(int type) {
		// Any code outside 1 to 4 falls to OTHER: getType(7) and getType(0) both return OTHER.
		return type == 1 ? CHATMESSAGE
				: type == 2 ? GROUPMESSAGE
						: type == 3 ? DISCUSSMESSAGE
								: type == 4 ? NOTICEMESSAGE : OTHER;
	}

	public static int getTypeInt(SimpleMessageType type) {
		return type == CHATMESSAGE ? 1
				: type == GROUPMESSAGE ? 2
						: type == DISCUSSMESSAGE ? 3
								: type == NOTICEMESSAGE ? 4 : 0;
	}
}
