/*
 * Converts notification codes 0 to 10 to enum constants and back with two conditional chains that
 * repeat the constructor arguments, using DEFAULT and -1 for anything else. LEAVE and VIDEO_MSG
 * share codes with the like-named MessageType constants but are separate types.
 */
package com.garmenia.xmpp.net.protocol.xmpp.packact;

/**
 * 通知类型枚举类
 */
public enum NotifyType {
	NOTIFY_joinrequest(0), 
	NOTIFY_requestprocess(1), 
	NOTIFY_invite(2), 
	NOTIFY_inviteprocess(3), 
	NOTIFY_personalrequest(4),
	NOTIFY_personalrequestrefuse(5),
	NOTIFY_personalrequestagree(6),
	NOTIFY_personalrequestdelete(7),
	LEAVE(8),
	VIDEO_MSG(9),
	NOTIFY_grouprequestkickoff(10),
	/**
	 * Acts as the fallback in both directions, so a round trip turns any unknown code, for example
	 * 11, into -1.
	 */
	DEFAULT(-1),;

	public int type = -1;

	NotifyType(int type) {
		this.type = type;
	}

	public static NotifyType getMessageType(int type) {
		return type == 0 ? NOTIFY_joinrequest : type == 1 ? NOTIFY_requestprocess
				: type == 2 ? NOTIFY_invite
						: type == 3 ? NOTIFY_inviteprocess
								: type == 4 ? NOTIFY_personalrequest
                        : type == 5 ? NOTIFY_personalrequestrefuse
                        : type == 6 ? NOTIFY_personalrequestagree
                        : type == 7 ? NOTIFY_personalrequestdelete
                        : type == 8 ? LEAVE
								: type == 9 ? VIDEO_MSG
									: type == 10 ? NOTIFY_grouprequestkickoff : DEFAULT;
	}

	/**
	 * Null also returns -1, since it equals none of the constants.
	 */
	public static int getTypeInt(NotifyType type) {
		return type == NOTIFY_joinrequest ? 0 : type == NOTIFY_requestprocess ? 1
				: type == NOTIFY_invite ? 2 : type == NOTIFY_inviteprocess ? 3
						: type == NOTIFY_personalrequest ? 4
                        : type == NOTIFY_personalrequestrefuse ? 5
                        : type == NOTIFY_personalrequestagree ? 6
                        : type == NOTIFY_personalrequestdelete ? 7
                        : type == LEAVE ? 8 : type == VIDEO_MSG ? 9
                        : type == NOTIFY_grouprequestkickoff ? 10 : -1;
	}
}
