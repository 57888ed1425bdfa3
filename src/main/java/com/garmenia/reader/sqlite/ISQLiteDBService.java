/*
 * Declares the local storage contract for user profiles, one-to-one chat messages, groups and
 * their members, group messages, notifications, SimpleMessage entries, provinces and areas, and
 * system messages. It holds no state and no code, and it sets no order in which the methods must
 * be called. Lookups return ArrayList or List results, single-item getters return one bean, and
 * the two counters return a plain int. Every other write returns void; only insertSystemMessage
 * returns a value, a long.
 */
package com.garmenia.reader.sqlite;

import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.bean.region.Area;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.Group;
import com.garmenia.xmpp.bean.Notify;
import com.garmenia.xmpp.bean.SimpleMessage;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Members have no bodies, so a concrete class must implement every one before it can be
 * instantiated. The public modifiers add nothing, since interface methods are public anyway.
 */
public interface ISQLiteDBService {

    public void saveUserBean(UserBean userBean);

    public void updateUserBean(UserBean userBean);

    /**
     * The final on this and other parameters is not part of the method signature, so an
     * implementing method may add it or drop it freely.
     */
    public void deleteUserBeanByUserUId(final String userId);

    public UserBean getUserBeanByUseruId(String id);

    public UserBean getUserBeanByUserjId(final String jid);

    public ArrayList<UserBean> getUserBeanList();

    public ArrayList<UserBean> getContactsBystr(final String str);

    public void deleteAllUserBean();

    /**
     * Both arguments go into one call, so a caller must have the UserBean at hand when it stores a
     * message.
     */
    public void saveChatMessage(ChatMessage chatMessage, UserBean userBean);

    public void saveLastChatMessageByChatMessage(ChatMessage chatMessage,UserBean userBean);

    public void setChatMessageDisplayed(String messageId, boolean play);

    public void setChatMessageIsReadByChatMessage(final UserBean userBean);

    public void setChatMessageIsReadByGroup(final Group group);

    public void setChatMessageIsDelivered(String messageId, boolean play);

    /**
     * The new date is passed as a String, while both schemas store message times in long-typed
     * columns.
     */
    public void setChatMessageDateByMessageId(String messageId, String currentDatetime);

    public void setChatMessageALLDisplayed(final String jid);

    public void deleteChatMessageByMessageId(String messageId);

    public void deleteChatMessageByUserId(String userId);

    public void deleteChatByUserId(String userId);

    /**
     * The cutoff is an int row id here but a long time in getGroupMessageByGroupId. An implementing
     * method must keep each type exactly, or it will not override.
     */
    public List<ChatMessage> getChatMessageByUserjId(String userJId, int beforeId);

    public ChatMessage getChatMessageTheNew(final String userJId);

    /**
     * Returns a primitive int, so a result can never be null; an implementation has to return a
     * number even when nothing matches.
     */
    public int getChatMessageNotDisplayedNumble(String toJid);

    public void deleteChatMessageByUserjId(String jid);

    public void saveGroup(Group group);

    public Group getGroupBygroupId( String id);

    public void deleteGroupBygroupId(String gId);

    public ArrayList<Group> getGroupList();

    /**
     * Has the same shape as saveGroup, getGroupBygroupId, deleteGroupBygroupId and getGroupList.
     * The two sets are separate methods, and nothing in the interface ties one set to the other.
     */
    public void saveMyGroup(Group group) ;

    public Group getMyGroupBygroupId( String id);

    public void deleteMyGroupBygroupId(String gId);

    public ArrayList<Group> getMyGroupList();

    public ArrayList<Group> getSearchMyGroupList(final String str);

    public void deleteGroupMemberList(final String groupId, final String userId);

    public void saveGroupMemberList(final String groupId, ArrayList<UserBean> memberList);

    public ArrayList<UserBean> getGroupMemberList(final String groupId);

    /**
     * saveLastChatMessageByGroup takes exactly the same parameters, so only the method name tells
     * the two apart at a call site.
     */
    public void saveGroupMessageByMsg(GroupMessage msg, Group group);

    public void saveLastChatMessageByGroup(GroupMessage msg, Group group);

    /**
     * Takes a SimpleMessage rather than a group id or JID, unlike the other group-message methods.
     */
    public void setGroupOffLineNumble(SimpleMessage msg);

    /**
     * Takes both a group id and a group JID. setAllGroupMessageReaded takes the id alone, and
     * getGroupMessageNotReadNumble takes the JID alone.
     */
    public void setGroupMessageReaded(String groupId, String groupJid);

    public void deleteGroupMessageByGroupMessageId(String MessageId);

    public void deleteGroupMessageByGroupId(String groupJid);

    /**
     * The cutoff is a long message time here, unlike the int row id used for chat message pages.
     */
    public ArrayList<GroupMessage> getGroupMessageByGroupId(String id, long lastMessageTime);

    public GroupMessage getGroupMessageByGMsgId(String gMsgId);

    public int getGroupMessageNotReadNumble(String groupJid);

    public void setAllGroupMessageReaded(String groupId);

    public void saveNotify( Notify notify);

    public void deleteNotifyByNotifyId(String notifyId);

    public void deleteNotifyByUserId( String UserId);

    public void deleteNotifyByGroupId(String groupId);

    public void updateNotifyState(String notifyId, String state);

    public Notify getNotifyByNotifyId(String notifyId);

    public ArrayList<Notify> getNotifyAllPersonalType();

    public ArrayList<Notify> getNotifyAllGroupType();

    public void saveContacts(final UserBean userBean);



    public void saveSMessage(final SimpleMessage msg);


    /**
     * Each of the three SimpleMessage getters takes one String key and returns a single entry.
     * What comes back when nothing matches is left to the implementation.
     */
    public SimpleMessage getSMessageByGroupId(final String sid);

    public SimpleMessage getSMessageByUserTojId( final String sid);

    public SimpleMessage getSMessageById( final String sid);

    public void deleteSMessageByUserId( String userId);
    /**删除群聊消息*/
    public void deleteSMessageByGroupId( String groupId);

    public void deleteSMessageBySMId( String smId);

    public  ArrayList<SimpleMessage> getSMessageByKey( final String key);

    public  ArrayList<SimpleMessage> getSMessageList();


    /**获取所有的省份*/
    public ArrayList<Area.Province> getProvinceList();

    /**
     * Takes a String province id and returns Area objects, while getProvinceList returns the
     * nested Area.Province type.
     */
    public ArrayList<Area> getAreaByProvinceId(String provinceId);

    /**
     * 存系统消息
     */
    public long insertSystemMessage(SystemMessage systemMessage);

    /**获得系统消息列表
     * */
    public ArrayList<SystemMessage> getSystemMessage();


}
