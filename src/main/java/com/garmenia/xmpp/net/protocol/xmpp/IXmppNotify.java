package com.garmenia.xmpp.net.protocol.xmpp;

import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.HongBaoNotify;
import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.xmpp.pojo.LocalData;

/**
 * xmpp状态回调
 */

public interface IXmppNotify
{

	/** Show Ui 的Fragment/Activity Name **/
	public String XmppGetItemName();

	/** 是否接受回调 **/
	public boolean XmppIsCallbackEnable();

	/** 新消息到达 ;对方 */
	public void XmppOnNewMessageArrivedEvent(Message im,ChatMessage chatMessage);

	/** 新群消息达到 对方 **/
	public void XmppOnNewGroupMessageArrivedEvent(GroupMessage gpm);

	/** 消息回执 自己 **/
	public void XmppOnMessageReceipt();
	/** 群消息回执自己 **/
	public void XmppOnGroupMessageReceipt();

	/** 群创建回执自己 **/
	public void XmppOnCreateGroupReceipt(IQ packact);

	/** 系统消息 **/
	public void systemMessageNotify(SystemMessage systemMessage);
	/** 周围人消息--开放平台 **/
	public void plazaNotify(PlazanotifyBean packact);
	/** 抢红包 */
	public void hongBaoStatusNotify(HongBaoNotify packact);
	
	
	
	

	/**
	 * 群组加人
	 * @param packact
	 */
	public void sendGroupAddMemberBack(IQ packact);
	/**
	 * 群组删除人
	 * @param packact
	 */

	public void sendGroupDeleteMemberBack(IQ packact);
	/**
	 * 单聊加好友
	 * @param packact
	 */
	public void sendGroupMakeFriendBack(IQ packact);
	/***
	 * 添加群申请
	 * @param packact
	 */
	public void sendGroupRequestAddBack(IQ packact);
	/**
	 * 好友回复
	 * @param packact
	 */
	public void sendGroupInvitedReBackBack(IQ packact);
	/**
	 * 好友处理
	 * @param packact
	 */
	public void sendGroupRequestDealWithBack(IQ packact);
	/**
	 * 离线消息拉取
	 * @param packact
	 */
	
	public void sendGroupGetOfflinMessageBack(IQ packact);
	/**
	 * 好友删除回调
	 * @param packact
	 */
	public void sendGroupDeleteFriendBack(IQ packact);
	/**
	 * 好友状态回调
	 * @param packact
	 */
	public void sendGroupAgreeFriendBack(IQ packact);
	
	
	
	
	/**
	 * 群邀请
	 * 
	 * @param packact
	 */
	public void ReciverNOTIFY_invite(IQ packact);

	/**
	 * 群邀请消息处理
	 * 
	 * @param packact
	 */
	public void ReciverNOTIFY_inviteprocess(IQ packact);

	/**
	 * 入群申请
	 * 
	 * @param packact
	 */
	public void ReciverNOTIFY_joinrequest(IQ packact);

	/**
	 * 入群申请处理
	 * 
	 * @param packact
	 */
	public void ReciverNOTIFY_requestprocess(IQ packact);

	/**
	 * 加好友申请
	 * 
	 * @param packact
	 */
	public void ReciverNOTIFY_personalrequest(IQ packact);

	/**
	 * 同意加好友
	 * 
	 * @param packact
	 */
	public void ReciverNOTIFY_personalrequestagree(IQ packact);

	/**
	 * 拒绝加好友
	 * 
	 * @param packact
	 */
	public void ReciverNOTIFY_personalrequestrefuse(IQ packact);

	/**
	 * 删除加好友
	 * 
	 * @param packact
	 */
	public void ReciverNOTIFY_personalrequestdelete(IQ packact);

	/**
	 * 群聊天到达 自己 群聊天注意消息
	 * 
	 * @param packact
	 */
	public void ReciverGroupChatNotify(IQ packact);

	/**
	 * 群离线消息通知 自己
	 * 
	 * @param packact
	 */
	public void getGroupOfflineMessageNumbleBack(IQ packact);

	/**
	 * 群组离线消息
	 * 
	 * @param packact
	 */
	public void getGroupOfflineMessageBack(IQ packact);

	/**
	 * 成员升降级回调
	 * @param payload
	 */
	public void sendGroupLeveUpBack(IQ payload);

	/**
	 * 群组变禁言
	 * @param payload
	 */
	public void sendGroupQuietBack(IQ payload);

	/**
	 * 群解散回调
	 * @param payload
	 */
	public void sendGroupHarmastInvitedBack(IQ payload);

	// 自身处理事件
	/**
	 * 用于被踢
	 * 
	 * @param packact
	 */
	public void beiTi(IQ packact);
	/**成功登录
	 * */
	public void XmppLoginedEvent(LocalData data);
	/**
	 * xmpp连接错误
	 * 
	 * @param lostStatusMessage
	 *            断开消息 登陆 注销 XMPP的生命周期
	 */
	public void XmppConnectionLostEvent(String lostStatusMessage);

	/**
	 * xmpp连接状态改变
	 * 
	 * @param newState
	 * @param lastState
	 */
	public void XmppConnectStateChangedEvent(XmppConnectionState newState, XmppConnectionState lastState);

	/** xmpp身份验证错误 **/
	public void XmppAuthFailedEvent(String err);

	/**
	 * Logout callback. It takes no argument, unlike XmppConnectionLostEvent and
	 * XmppAuthFailedEvent, so an implementation gets no reason for the logout.
	 */
	public void XmppLogoutEvent();

	/**
	 * 登录者时被挤下线的（或在其它设备登录）
	 */
	public void XmppOnConflictEvent();

}
