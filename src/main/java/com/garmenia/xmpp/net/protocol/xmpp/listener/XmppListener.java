/*
 * Declares the callback contract for XMPP events: connection state changes, authentication and
 * connection failures, ping, password change, registration, one-to-one and group messages, group
 * management requests and their replies, and assorted notifications. Implementers receive plain
 * strings, the IQ and Message packet classes, GroupMessage and notification beans, and must give
 * every method a body because none has a default. Each sendGroup method has a counterpart with
 * Back appended to its name, and both take an IQ.
 */
package com.garmenia.xmpp.net.protocol.xmpp.listener;

import com.garmenia.xmpp.bean.HongBaoNotify;
import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Message;

public interface XmppListener {
    /**
     * Receives both the new and the previous XmppConnectionState, so an implementation can react
     * to a specific transition without keeping its own copy of the last state.
     */
    public void onJxaConnStateChange(XmppConnectionState newState,
                                     XmppConnectionState lastState);

    public void onJxaAuth(String jid, String password, String giftVersion);

    public void onJxaAuthFailed(String message);

    /**
     * Overloaded by the two-argument version further down, which adds a conflictSid; they are
     * separate methods and an implementation must handle each one.
     */
    public void onJxaConnFailed(String msg);

    public void onJxaStatusEvent(String from, String msg);

    public void onJxaLogoutEvent(boolean clear);

    public void onJxaGetPingEvent(int type, String id, String from, String to);

    public void onJxaChangePasswordEvent(int code, String msg);

    public void onJxaRegisterEvent(String action, String type, String error);

    public void onGroupCreatedBackEvent(IQ iq);

    /**
     * Takes the same Message type as onMessageEvent further down, but the two are distinct methods
     * and each needs its own body.
     */
    public void onJxaMessageEvent(Message message);

    public void onJxaGetMessageBackEvent(String from, String id);

    public void onGroupMessageReciverBackEvent(String from, String id);

    public void onJxaErrorOccur(String action, String error);

    public void onJxaConnFailed(String msg, String conflictSid);

    /**
     * Has the same name and signature as in iNotifymethod, so a class implementing both interfaces
     * satisfies both with one method.
     */
    public void ReciverGroupChatNotify(IQ iq);

    public void onMessageEvent(Message msg);//单用户消息

    public void sendGroupDeleteFriend(IQ deletefriend);//邀请人进群请求

    public void sendGroupAgreeFriend(IQ agreefriend);//同意群主邀请请求

    public void sendGroupDeleteMember(IQ DeleteMember);//管理请求踢出群成员

    public void sendGroupLeveUp(IQ LeveUp);//管理员变更群等级

    public void sendGroupHarmastInvited(IQ HarmastInvited);//群成员请求入群，对管理请求

    public void sendGroupAddMember(IQ addMember);//请求入群邀请函对管理员  官方/群主加人

    public void sendGroupInvitedReBack(IQ invitedReBack);//管理员是否接受

    public void sendGroupRequestAdd(IQ requestAdd);//加人/邀请群成员-处理请求 群主 移除群成员  禁言处理请求

    public void sendGroupRequestDealWith(IQ requestDealWith);//移除群员请求处理结果

    public void sendGroupQuiet(IQ GroupQuiet);//发送群禁言命令给服务器

    public void sendGroupMakeFriend(IQ MakeFriend);//群友加好友发送请求给服务器


    public void getGroupMessageOfflineNumbleBack(IQ iq);

    public void getGroupOfflineMessageBack(IQ iq);//获取漫游消息返回成功处理

    public void sendGroupGetOfflinMessage(IQ iq);

    public void sendGroupGetOfflinMessageBack(IQ iq);

    public void sendGroupMakeFriendBack(IQ iq);//群友加好友发送请求给服务器返回

    public void sendGroupQuietBack(IQ iq);//发送群禁言命令给服务器返回

    public void sendGroupDeleteFriendBack(IQ iq);//邀请人进群请求返回

    public void sendGroupAgreeFriendBack(IQ iq);//同意群主邀请请求返回

    public void sendGroupDeleteMemberBack(IQ iq);//管理请求踢出群成员返回

    public void sendGroupLeveUpBack(IQ iq);//管理员变更群等级返回

    public void sendGroupHarmastInvitedBack(IQ iq);//群成员请求入群，对管理请求返回

    public void sendGroupAddMemberBack(IQ iq);//请求入群邀请函对管理员返回

    public void sendGroupInvitedReBackBack(IQ iq);//管理员是否接受返回

    public void sendGroupRequestAddBack(IQ iq);//加人/邀请群成员-处理请求 群主 移除群成员  禁言处理请求返回

    public void sendGroupRequestDealWithBack(IQ iq);//移除群员请求处理结果返回

    public void ReciverNOTIFY_requestprocess(IQ notify);

    public void ReciverNOTIFY_personalrequestdelete(IQ notify);

    public void ReciverNOTIFY_inviteprocess(IQ notify);

    public void systemMessageEvent(SystemMessage msg);

    public void ReciverNOTIFY_invite(IQ notify);

    public void ReciverNOTIFY_personalrequest(IQ notify);

    public void ReciverNOTIFY_personalrequestagree(IQ notify);

    public void ReciverNOTIFY_personalrequestrefuse(IQ notify);

    public void ReciverNOTIFY_joinrequest(IQ notify);

    /**
     * The only group callback that takes a GroupMessage; the other group callbacks take an IQ or
     * plain strings.
     */
    public void onGroupMessageReciverEvent(GroupMessage groupMsg);

    public void plazaNotify(PlazanotifyBean plazaNotifyBean);

    public void hongBaoNotify(HongBaoNotify notify);
}
