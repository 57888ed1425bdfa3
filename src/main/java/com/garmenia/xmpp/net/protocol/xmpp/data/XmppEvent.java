/*
 * Names the events the XMPP layer can raise. They cover connection and login changes, received IQ,
 * message and presence packets, replies to group operations, group notices and a DEFAULT fallback.
 */
package com.garmenia.xmpp.net.protocol.xmpp.data;

public enum XmppEvent {
	/** Xmpp连接状态发生改变事件 */
	XMPP_CONNECTION_STATE_CHANGED_EVENT,
	/** Xmpp连接建立成功 */
	XMPP_CONNECTION_ESTABLISHED_EVENT,
	/** Xmpp连接断开 */
	XMPP_CONNECTION_LOST_EVENT,
	/** 请求登录时，登录失败 */
	XMPP_AUTH_FAILED_EVENT,
	/** Xmpp 登出成功 **/
	XMPP_LOGOUT_SUCCESS_EVENT,

	/** 收到IQ包 */
	XMPP_IQ_PACKAGE_RECEIVE_EVENT,
	/** 通用消息收到 */
	XMPP_MESSAGE_PACKAGE_RECEIVE_EVENT,
	/** 系统消息收到 */
	XMPP_MESSAGE_SYSTEM_RECEIVE_EVENT,
	/** 本地消息回执到达 */
	XMPP_MESSAGE_BACK_RECEIVE_EVENT,
	/** 好友在线事件 */
	XMPP_PRESENCE_PACKAGE_RECEIVE_EVENT,
	/** 群聊消息 */
	XMPP_GROUPMESSAGE_RECEIVE_EVENT,
	/** 群聊管理-回包 */
	XMPP_GROUPMESSAGE_BACK_RECEIVE_EVENT,
	/** 群创建-回包 */
	XMPP_GROUPCREATED_BACK_RECEIVE_EVENT,
    /**
     * From here to sendGroupDeleteFriendBack the names follow a sendGroup...Back pattern, without
     * the XMPP_ prefix and EVENT suffix used above.
     */
    sendGroupAddMemberBack,
    sendGroupDeleteMemberBack,
    sendGroupQuietBack,
    sendGroupLeveUpBack,
    sendGroupHarmastInvitedBack,
    sendGroupInvitedReBackBack,
    sendGroupRequestAddBack,
    sendGroupRequestDealWithBack,
    sendGroupGetOfflinMessageBack,
    sendGroupMakeFriendBack,
    sendGroupAgreeFriendBack,
    sendGroupDeleteFriendBack,
	/**
	 * The NOTIFY_ entries name the kinds of group and friend notices.
	 */
	NOTIFY_joinrequest,// 申请加入群
	NOTIFY_requestprocess,// 处理入群请求
	NOTIFY_invite,

	NOTIFY_inviteprocess,// 邀请处理
	NOTIFY_personalrequest,// 个人申请

	NOTIFY_personalrequestrefuse,// 个人申请拒绝
	NOTIFY_personalrequestagree,// 个人申请同意
	NOTIFY_personalrequestdelete,// 个人删除
	GROUPCHATNOTIFY,
	getGroupOfflineMessageNumble,
	getGroupOfflineMessage,
	/**
	 * DEFAULT is declared last. Adding an entry before it changes the ordinal() of every entry
	 * that follows.
	 */
	DEFAULT
}
