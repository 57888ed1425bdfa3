/*
 * Declares a second callback contract that is separate from XmppListener and does not extend it.
 * Its first ten methods each take a LocalData for connection, authentication, message, logout and
 * group-creation events. The remaining methods take an IQ, a SystemMessage or a PlazanotifyBean,
 * and all but two of them share name and signature with methods in XmppListener, so a class
 * implementing both interfaces can satisfy each shared pair with one method.
 */
package com.garmenia.xmpp.net.protocol.xmpp.listener;

import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.pojo.LocalData;

public interface iNotifymethod {


    public void notifyConnectionStateChange(LocalData data);

    public void notifyConnectionEstablished(LocalData data);

    public void notifyConnectionLost(LocalData data);

    public void notifyAuthFailed(LocalData data);

    public void notifyReceiveNewMessage(LocalData data);

    public void notifyGroupMessageRecive(LocalData data);

    public void notifyReceiveMessageBack(LocalData data);

    public void notifyGroupMessageBackRecive(LocalData data);

    public void notifyLogoutEvent(LocalData localData);

    public void notifyCreateGroup(LocalData localData);

    public void ReciverGroupChatNotify(IQ iq);

    public void getGroupOfflineMessageBack(IQ iq);//获取漫游消息返回成功处理

    public void sendGroupGetOfflinMessageBack(IQ iq);

    public void sendGroupHarmastInvitedBack(IQ iq);//群成员请求入群，对管理请求返回

    public void sendGroupAddMemberBack(IQ iq);//请求入群邀请函对管理员返回

    public void sendGroupInvitedReBackBack(IQ iq);//管理员是否接受返回

    public void sendGroupRequestDealWithBack(IQ iq);//移除群员请求处理结果返回

    public void sendGroupDeleteMemberBack(IQ iq);//管理请求踢出群成员返回

    public void sendGroupLeveUpBack(IQ iq);//管理员变更群等级返回

    public void sendGroupRequestAddBack(IQ iq);//加人/邀请群成员-处理请求 群主 移除群成员  禁言处理请求返回

    public void sendGroupDeleteFriendBack(IQ iq);//邀请人进群请求返回

    public void sendGroupAgreeFriendBack(IQ iq);//同意群主邀请请求返回

    /**
     * Counterpart of XmppListener.getGroupMessageOfflineNumbleBack under a different name, so a
     * class implementing both interfaces needs a separate method for each.
     */
    public void getGroupOfflineMessageNumbleBack(IQ iq);//获取漫游消息数量返回成功处理

    public void ReciverNOTIFY_requestprocess(IQ notify);

    public void ReciverNOTIFY_personalrequestdelete(IQ notify);

    public void ReciverNOTIFY_inviteprocess(IQ notify);

    /**
     * Named systemMessageEvent in XmppListener; both take a SystemMessage but remain two methods.
     */
    public void systemMessageNotify(SystemMessage msg);

    public void ReciverNOTIFY_invite(IQ notify);

    public void ReciverNOTIFY_personalrequest(IQ notify);

    public void ReciverNOTIFY_personalrequestagree(IQ notify);

    public void ReciverNOTIFY_personalrequestrefuse(IQ notify);

    public void ReciverNOTIFY_joinrequest(IQ notify);

    public void sendGroupMakeFriendBack(IQ iq);//群友加好友发送请求给服务器返回

    public void sendGroupQuietBack(IQ iq);//发送群禁言命令给服务器返回

    public void plazaNotify(PlazanotifyBean plazaNotifyBean);
}
