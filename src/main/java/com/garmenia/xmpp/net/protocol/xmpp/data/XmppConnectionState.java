/*
 * Lists the stages of an XMPP connection, from idle through socket, stream and login to fully
 * established.
 */
package com.garmenia.xmpp.net.protocol.xmpp.data;

public enum XmppConnectionState {
	/* 空闲状态 */
	XMPP_STATE_IDLE,
	/* 正在建立socket连接 */
	XMPP_STATE_CONNECTING_SOCKET,
	/* socket连接成功，但未开始xmpp协议流程 */
	XMPP_STATE_SOCKET_CONNECTED,
	/* 正在打开stream流 */
	XMPP_STATE_OPENNING_STREAM,
	/* 正在验证登录协议 */
	XMPP_STATE_CHECKING_LOGIN_PROTOCOL,
	/* Xmpp连接已经建立 */
	XMPP_STATE_CONNECTION_ESTABLISHED
}
