package com.garmenia.reader.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.and.base.util.Logger;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.bean.region.Area;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.Group;
import com.garmenia.xmpp.bean.Notify;
import com.garmenia.xmpp.bean.SimpleMessage;
import com.garmenia.xmpp.bean.SimpleMessageType;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.bean.XmppUser;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.xmpp.net.protocol.xmpp.packact.NotifyType;

import java.util.ArrayList;
import java.util.List;

/**
 * The only access point for two SQLite databases. The public helper holds chatgroup, province and
 * area; every other table lives in the per-user database. Messages, the conversation summary
 * (simpleMessage), contacts, groups and notifications are all read and written here.
 */
public class SQLiteDBService implements ISQLiteDBService {
    private static SQLiteDBService instence;
    private static final String TAG = SQLiteDBService.class.getSimpleName();
    private static String loginUserId = null;
    private SQLiteDBOpenHelper_public dbOpenHelper_public;
    private SQLiteDBOpenHelper_user dbOpenHelper_user;

    /**
     * A null or empty uid falls back to the application's uid. A new instance is always built, so
     * calling this after a login switch reopens the per-user helper for the new id.
     */
    public static void initLoginUserId(String uid) {
        if (TextUtils.isEmpty(uid)) {
            loginUserId = MyApplication.getApplication().getUid();
        } else {
            loginUserId = uid;
        }
        instence = new SQLiteDBService();
    }

    /**
     * The user helper is constructed only after SQLiteDBOpenHelper_user.init has received
     * loginUserId. Swapping these two lines would build the helper before init runs for this user.
     */
    private SQLiteDBService() {
        dbOpenHelper_public = new SQLiteDBOpenHelper_public(MyApplication.getInstance());
        SQLiteDBOpenHelper_user.init(loginUserId);
        dbOpenHelper_user = new SQLiteDBOpenHelper_user(MyApplication.getInstance());
    }

    /**
     * A new instance is created only when none exists. After clear() the stored id is null, so the
     * uid comes from MyApplication again.
     */
    public static SQLiteDBService getInstence() {
        if (instence == null) {
            initLoginUserId(loginUserId);
        }
        return instence;
    }
    /**
     * Drops the id and the instance without closing either helper. Call closeDatabase first if the
     * handles must be released.
     */
    public static  void  clear(){
        loginUserId=null;
        instence=null;
    }

    /**
     * Closes the readable handle, then the writable one, then the helper, first for the public
     * database and then for the user database. The instance stays referenced, and SQLiteOpenHelper
     * reopens on the next get*Database call.
     */
    public void closeDatabase() {
        dbOpenHelper_public.getReadableDatabase().close();
        dbOpenHelper_public.getWritableDatabase().close();
        dbOpenHelper_public.close();
        dbOpenHelper_user.getReadableDatabase().close();
        dbOpenHelper_user.getWritableDatabase().close();
        dbOpenHelper_user.close();


    }



    /**
     * The message row is inserted only for a non-null msg, but the summary update is always
     * called. That call does nothing for a null msg. A failed insert is only logged.
     */
    public void saveChatMessage(ChatMessage msg, UserBean userTo) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (msg != null) {
            ContentValues values = new ContentValues();
            values.put("messageId", msg.getMessageId());
            values.put("fromuser", msg.getFromuser());
            values.put("touser", msg.getTouser());
            values.put("message", msg.getMessage());
            values.put("dateTimelong", msg.getDateTimelong());
            // The type is stored as an int through MessageType.getTypeInt and read back with
            // getMessageType, so the two mappings must stay inverse.
            values.put("msgtype", MessageType.getTypeInt(msg.getMsgtype()));
            values.put("filePath", msg.getFilePath());
            values.put("smallImageUrl", msg.getSmallImageUrl());
            values.put("imageUrl", msg.getImageUrl());
            values.put("voiceUrl", msg.getVoiceUrl());
            values.put("videoUrl", msg.getVideoUrl());
            values.put("duration", msg.getDuration());
            values.put("image64_str", msg.getImage64_str());
            values.put("isDelivered", msg.isDelivered());
            // Booleans are stored as 0 or 1, and readers compare against 1.
            values.put("isDisplayed", msg.isReaded() ? 1 : 0);
            values.put("isSend", msg.isSendMessage() ? 1 : 0);
            values.put("isSendSuccess", msg.isSendSuccess() ? 1 : 0);
            values.put("uid",msg.getUid());
            values.put("avatar",msg.getAvatar());
            values.put("name",msg.getName());
            values.put("msgIdForRevoke",msg.getMsgIdForRevoke());


            long _id = database.insert("chat_message", null, values);
            Logger.e(TAG, (_id >= 0) ? "插入消息成功" : "插入消息失败");
        }
        saveLastChatMessageByChatMessage(msg, userTo);

    }

    /**
     * Pages through one conversation 20 rows at a time, matching userJId as sender or receiver and
     * skipping soft-deleted rows. A negative beforeId returns the newest page. Any other value
     * is used as a row id cutoff, not a time. This method returns an empty list, never null.
     */
    public List<ChatMessage> getChatMessageByUserjId(String userJId, int beforeId) {
        List<ChatMessage> msgList = new ArrayList<ChatMessage>();
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        Cursor cursor = null;
        if (beforeId < 0) {
            cursor = database.rawQuery("select *  from chat_message where (fromuser=? or touser=?)  and  isdelete=0  order by dateTimelong desc limit 20 ", new String[]{userJId, userJId});
        } else {
            // The cutoff is on id while the ordering is on dateTimelong. If the first page held
            // ids 81..100, passing 81 returns up to 20 rows with id below 81.
            cursor = database.rawQuery("select *  from chat_message where (fromuser=? or touser=?)  and isdelete=0 and id<? order by dateTimelong  desc limit 20 ", new String[]{userJId, userJId, "" + beforeId});
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessage msg = new ChatMessage();
                    msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    msg.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
                    msg.setFromuser(cursor.getString(cursor.getColumnIndex("fromuser")));
                    msg.setTouser(cursor.getString(cursor.getColumnIndex("touser")));
                    msg.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    msg.setMsgtype(MessageType.getMessageType(cursor.getInt(cursor.getColumnIndex("msgtype"))));
                    msg.setDateTimelong(cursor.getLong(cursor.getColumnIndex("dateTimelong")));
                    msg.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                    msg.setSmallImageUrl(cursor.getString(cursor.getColumnIndex("smallImageUrl")));
                    msg.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                    msg.setVoiceUrl(cursor.getString(cursor.getColumnIndex("voiceUrl")));
                    msg.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
                    msg.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                    msg.setImage64_str(cursor.getString(cursor.getColumnIndex("image64_str")));
                    msg.setDelivered(cursor.getInt(cursor.getColumnIndex("isDelivered")) == 1);
                    msg.setReaded(cursor.getInt(cursor.getColumnIndex("isDisplayed")) == 1);
                    msg.setSendMessage(cursor.getInt(cursor.getColumnIndex("isSend")) == 1);
                    msg.setSendSuccess(cursor.getInt(cursor.getColumnIndex("isSendSuccess")) == 1);
                    msg.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                    msg.setName(cursor.getString(cursor.getColumnIndex("name")));
                    msg.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    msg.setMsgIdForRevoke(cursor.getString(cursor.getColumnIndex("msgIdForRevoke")));
                    msgList.add(msg);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return msgList;
    }


    /**
     * Every row with this messageId gets the flag.
     */
    public void setChatMessageDisplayed(String ChatMessageId, boolean isIeaded) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update chat_message  set  isDisplayed=?  where messageId=? ", new Object[]{isIeaded ? 1 : 0, ChatMessageId});

        }
    }

    /**
     * An empty UserId counts unread, non-deleted messages across all conversations. The count is
     * the number of rows the cursor returns.
     */
    public int getChatMessageNotDisplayedNumble(String UserId) {
        int nuBer = 0;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null) {
            Cursor cursor = null;
            if (TextUtils.isEmpty(UserId)) {
                cursor = database.rawQuery("select *  from chat_message where isDisplayed=0 and isdelete=0 order by id ", null);
            } else {
                cursor = database.rawQuery("select *  from chat_message where (fromuser=? or touser=?) and isDisplayed=0 and isdelete=0 order by id ", new String[]{UserId, UserId});
            }
            if (cursor != null) {
                nuBer = cursor.getCount();
                cursor.close();
            }
        }
        return nuBer;
    }


    /**
     * Returns the latest non-deleted message with this user by dateTimelong, or null when there is
     * none. The loop runs at most once because of the limit of 1.
     */
    public ChatMessage getChatMessageTheNew(String UserId) {
        ChatMessage msg = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        Cursor cursor = database.rawQuery("select *  from chat_message where (fromuser=? or touser=?)  and isdelete=0 order by dateTimelong desc limit 1 ", new String[]{UserId, UserId});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                msg = new ChatMessage();
                msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
                msg.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
                msg.setFromuser(cursor.getString(cursor.getColumnIndex("fromuser")));
                msg.setTouser(cursor.getString(cursor.getColumnIndex("touser")));
                msg.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                msg.setMsgtype(MessageType.getMessageType(cursor.getInt(cursor.getColumnIndex("msgtype"))));
                msg.setDateTimelong(cursor.getLong(cursor.getColumnIndex("dateTimelong")));
                msg.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                msg.setSmallImageUrl(cursor.getString(cursor.getColumnIndex("smallImageUrl")));
                msg.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                msg.setVoiceUrl(cursor.getString(cursor.getColumnIndex("voiceUrl")));
                msg.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
                msg.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                msg.setImage64_str(cursor.getString(cursor.getColumnIndex("image64_str")));
                msg.setDelivered(cursor.getInt(cursor.getColumnIndex("isDelivered")) == 1);
                msg.setReaded(cursor.getInt(cursor.getColumnIndex("isDisplayed")) == 1);
                msg.setSendMessage(cursor.getInt(cursor.getColumnIndex("isSend")) == 1);
                msg.setSendSuccess(cursor.getInt(cursor.getColumnIndex("isSendSuccess")) == 1);
                msg.setMsgIdForRevoke( cursor.getString(cursor.getColumnIndex("msgIdForRevoke")));
                msg.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                msg.setName(cursor.getString(cursor.getColumnIndex("name")));
                msg.setUid(cursor.getString(cursor.getColumnIndex("uid")));


            }
        }
        return msg;
    }


    /**
     * The argument is matched against fromuser and touser, so it is a user's jid, not a message
     * id. Soft-deleted rows are marked as well.
     */
    public void setChatMessageALLDisplayed(String jid) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update chat_message  set  isDisplayed=1  where fromuser=? or touser=?", new Object[]{jid, jid});

        }
    }

    public void setChatMessageIsDelivered(String ChatMessageId, boolean isDelivered) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update chat_message  set  isDelivered=?  where messageId=? ", new Object[]{isDelivered ? 1 : 0, ChatMessageId});

        }
    }

    /**
     * Upserts by userId: an existing row gets every listed column overwritten, otherwise a row is
     * inserted. The check and the write are separate statements. isdelete is not set on insert, so
     * the table default decides whether isdelete=0 queries see the row.
     */
    public void saveUserBean(UserBean user) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from userBean where userId=? ", new String[]{user.getUid()});
            if (cursor.moveToNext()) {

                database.execSQL("update userBean " +
                        "set userId=?," +
                        "account=?," +
                        "password=?," +
                        "sex=?," +
                        "smallAvatar=?," +
                        "name=?," +
                        "largeAvatar=?," +
                        "email=? ," +
                        "phone=? ," +
                        "jid=?," +
                        "isfriend=? " +
                        "where userId=?",
                        new Object[]{
                                user.getUid(),
                                user.getAccount(),
                                user.getPassword(),
                                user.getSex(),
                                user.getSmall_avatar(),
                                user.getNick(),
                                user.getLarge_avatar(),
                                user.getEmail(),
                                user.getPhone(),
                                user.getJid(),
                                user.getIsfriend(),
                                user.getUid()});
            } else {
                ContentValues values = new ContentValues();
                values.put("account", user.getAccount());
                values.put("password", user.getPassword());
                values.put("jid", user.getJid());
                values.put("userId", user.getUid());
                values.put("sex", user.getSex());
                values.put("smallAvatar", user.getSmall_avatar());
                values.put("name", user.getNick());
                values.put("largeAvatar", user.getLarge_avatar());
                values.put("email", user.getEmail());
                values.put("phone", user.getPhone());
                values.put("isFriend", user.getIsfriend());
                database.insert("userBean", null, values);
            }

        }
    }

    /**
     * Upserts a contact by userId. The update path also sets isdelete=0, reviving a contact
     * removed by deleteUserBeanByUserUId. On insert, an empty small avatar falls back to
     * getAvatar(); the update path has no fallback.
     */
    public void saveContacts(UserBean user) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from userBean where userId=? ", new String[]{user.getUid()});
            if (cursor.moveToNext()) {
                database.execSQL("update userBean " +
                                "set smallAvatar=?," +
                                "name=?," +
                                "jid=?," +
                                "isfriend=? ," +
                                "isdelete=0 " +
                                "where userId=?",
                        new Object[]{
                                user.getSmall_avatar(),
                                user.getNick(),
                                user.getJid(),
                                user.getIsfriend(),
                                user.getUid()
                        });
            } else {
                ContentValues values = new ContentValues();
                values.put("jid", user.getJid());
                values.put("userId", user.getUid());
                values.put("smallAvatar", TextUtils.isEmpty(user.getSmall_avatar()) ? user.getAvatar() : user.getSmall_avatar());
                values.put("name", user.getNick());
                values.put("isFriend", user.getIsfriend());
                database.insert("userBean", null, values);
            }
            if(cursor!=null){
                cursor.close();
            }

        }
    }

    /**
     * A null str returns an empty list. An empty str becomes "%%", which matches every non-deleted
     * row with a non-null name. A % or _ inside str acts as a LIKE wildcard.
     */
    public ArrayList<UserBean> getContactsBystr(String str) {
        ArrayList<UserBean> usersList = new ArrayList<>();
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null  &&  str !=null) {

            Cursor cursor =  database.rawQuery("select *  from userBean where name like ?  and isdelete=0 ", new String[]{"%" + str + "%"});
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        UserBean user = new UserBean();
                        user.setUid(cursor.getString(cursor.getColumnIndex("userId")));
                        user.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                        user.setPassword(cursor.getString(cursor.getColumnIndex("password")));

                        user.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                        user.setSmall_avatar(cursor.getString(cursor.getColumnIndex("smallAvatar")));
                        user.setNick(cursor.getString(cursor.getColumnIndex("name")));
                        user.setLarge_avatar(cursor.getString(cursor.getColumnIndex("largeAvatar")));
                        user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                        user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                        user.setJid(cursor.getString(cursor.getColumnIndex("jid")));
                        user.setIsfriend(cursor.getInt(cursor.getColumnIndex("isFriend")));
                        usersList.add(user);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return usersList;
    }

    /**
     * This is a soft delete: rows stay, but readers filtering on isdelete=0 skip them.
     * deleteChatByUserId removes them for good.
     */
    public void deleteChatMessageByUserjId(String UserId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update chat_message set isdelete=1 where fromuser=? or touser=?", new String[]{UserId, UserId});

        }
    }
    /**
     * This is a soft delete of every row carrying this messageId.
     */
    public void deleteChatMessageByMessageId(String messageId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update chat_message set isdelete=1 where messageId=?", new String[]{messageId});

        }
    }

    /**
     * This is a hard delete. The empty check keeps a blank id from matching rows stored with a
     * blank revoke id.
     */
    public void deleteChatMessageByRevokeId(String messageId) {
        if(!TextUtils.isEmpty(messageId)){
            SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
            if (database != null) {
                database.execSQL("delete from chat_message where msgIdForRevoke=?", new String[]{messageId});

            }
        }
    }


    /**
     * Returns the first non-deleted contact with this jid, or null for no match or a null
     * argument.
     */
    public UserBean getUserBeanByUserjId(String userJId) {
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null && userJId != null) {
            UserBean user = null;
            Cursor cursor = database.rawQuery("select *  from userBean where jid=?  and isdelete=0 ", new String[]{userJId});
            if (cursor.moveToNext()) {
                user = new UserBean();
                user.setUid(cursor.getString(cursor.getColumnIndex("userId")));
                user.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                user.setPassword(cursor.getString(cursor.getColumnIndex("password")));

                user.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                user.setSmall_avatar(cursor.getString(cursor.getColumnIndex("smallAvatar")));
                user.setNick(cursor.getString(cursor.getColumnIndex("name")));
                user.setLarge_avatar(cursor.getString(cursor.getColumnIndex("largeAvatar")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                user.setJid(cursor.getString(cursor.getColumnIndex("jid")));
                user.setIsfriend(cursor.getInt(cursor.getColumnIndex("isFriend")));
            }
            cursor.close();
            return user;
        } else {
            return null;
        }

    }

    /**
     * Returns the first non-deleted contact with this userId, or null for no match or a null
     * argument.
     */
    public UserBean getUserBeanByUseruId(String userUId) {
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null  &&  userUId !=null) {
            UserBean user = null;
            Cursor cursor = database.rawQuery("select *  from userBean where userId=?  and isdelete=0 ", new String[]{userUId});
            if (cursor.moveToNext()) {
                user = new UserBean();
                user.setUid(cursor.getString(cursor.getColumnIndex("userId")));
                user.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                user.setPassword(cursor.getString(cursor.getColumnIndex("password")));

                user.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                user.setSmall_avatar(cursor.getString(cursor.getColumnIndex("smallAvatar")));
                user.setNick(cursor.getString(cursor.getColumnIndex("name")));
                user.setLarge_avatar(cursor.getString(cursor.getColumnIndex("largeAvatar")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                user.setJid(cursor.getString(cursor.getColumnIndex("jid")));
                user.setIsfriend(cursor.getInt(cursor.getColumnIndex("isFriend")));
            }
            cursor.close();
            return user;
        } else {
            return null;
        }

    }


    /**
     * Returns only non-deleted friends, and null rather than an empty list when there are none.
     */
    public ArrayList<UserBean> getUserBeanList() {
        ArrayList<UserBean> userBeanList = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from userBean where isdelete=0 and isFriend=1", new String[]{});
            if (cursor.moveToFirst()) {

                userBeanList = new ArrayList<>();
                do {
                    UserBean user = new UserBean();
                    user.setUid(cursor.getString(cursor.getColumnIndex("userId")));
                    user.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    user.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                    user.setSmall_avatar(cursor.getString(cursor.getColumnIndex("smallAvatar")));
                    user.setNick(cursor.getString(cursor.getColumnIndex("name")));
                    user.setLarge_avatar(cursor.getString(cursor.getColumnIndex("largeAvatar")));
                    user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    user.setJid(cursor.getString(cursor.getColumnIndex("jid")));
                    userBeanList.add(user);
                } while (cursor.moveToNext());

            }

        }

        return userBeanList;
    }

    /**
     * This is a soft delete that also clears isFriend, so getUserBeanList drops the contact.
     * saveContacts revives the row but takes isFriend from the bean.
     */
    public void deleteUserBeanByUserUId(String userUid) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update userBean set isFriend=0,isdelete=1 where userId=? ", new Object[]{userUid});

        }
    }

    /**
     * This is a hard delete of every contact row, including rows that were only soft-deleted.
     */
    public void deleteAllUserBean() {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("DELETE FROM userBean");

        }
    }


    /**
     * Updates by userId only; no row is created when none matches.
     */
    public void updateUserBean(UserBean user) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update userBean  set  account=?,name=?,password=?,smallAvatar=?,largeAvatar=?,jid=? where userId=?", new Object[]{user.getAccount(), user.getNick(), user.getPassword(), user.getSmall_avatar(), user.getLarge_avatar(), user.getJid(), user.getUid()});

        }
    }


    public void setChatMessageDateByMessageId(String messageId, String time) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update chat_message set dateTimelong=? where messageId=?", new Object[]{time, messageId});

        }
    }

    /**
     * Returns conversations newest first, or null when there are none. Every row fills both a user
     * and a group from the same columns, and the two avatar columns serve either side. Which side
     * is meaningful depends on type.
     */
    public ArrayList<SimpleMessage> getSMessageList() {
        ArrayList<SimpleMessage> sMessageList = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from simpleMessage  order by modifytime desc", new String[]{});
            if (cursor !=null  && cursor.moveToFirst()) {
                sMessageList = new ArrayList<>();
                do {
                    SimpleMessage smsg = new SimpleMessage();
                    smsg.setId(cursor.getString(cursor.getColumnIndex("id")));
                    smsg.setType(SimpleMessageType.getType(cursor.getInt(cursor.getColumnIndex("type"))));
                    smsg.setModifytime(cursor.getLong(cursor.getColumnIndex("modifytime")));
                    smsg.setHasAt(cursor.getInt(cursor.getColumnIndex("hasAt")));
                    XmppUser user = new XmppUser();
                    user.setUid(cursor.getString(cursor.getColumnIndex("userId")));
                    user.setSmall_avatar(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    user.setLarge_avatar(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    user.setJid(cursor.getString(cursor.getColumnIndex("jid")));
                    user.setNick(cursor.getString(cursor.getColumnIndex("nickName")));
                    smsg.setUserTo(user);

                    ChatMessage cMsg = new ChatMessage();
                    cMsg.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
                    cMsg.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    cMsg.setDateTimelong(cursor.getLong(cursor.getColumnIndex("dateTimelong")));
                    cMsg.setMsgtype(MessageType.getMessageType(cursor.getInt(cursor.getColumnIndex("msgtype"))));
                    smsg.setLastMessage(cMsg);
                    Group group=new Group();
                    group.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                    group.setName(cursor.getString(cursor.getColumnIndex("groupName")));
                    group.setHeadsmallImageUrl(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    group.setHeadlargerImageUrl(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    smsg.setGroup(group);
                    smsg.setNotReadNumble(cursor.getInt(cursor.getColumnIndex("notReadNumble")));

                    sMessageList.add(smsg);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return sMessageList;
    }

    /**
     * This is a plain insert with no check for an existing row, so calling it twice gives two
     * summary rows. lastMessage, userTo and group must all be non-null because each is
     * dereferenced.
     */
    public void saveSMessage(SimpleMessage simpleMessage) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            if(simpleMessage !=null){
                ContentValues values = new ContentValues();
                values.put("modifytime", simpleMessage.getModifytime());
                values.put("type", SimpleMessageType.getTypeInt(simpleMessage.getType()));
                values.put("notReadNumble", simpleMessage.getNotReadNumble());

                ChatMessage cMsg = simpleMessage.getLastMessage();
                values.put("messageId", cMsg.getMessageId());
                values.put("message", cMsg.getMessage());
                values.put("dateTimelong", cMsg.getDateTimelong());
                values.put("msgtype", MessageType.getTypeInt(cMsg.getMsgtype()));

                XmppUser user = simpleMessage.getUserTo();
                values.put("userId", user.getUid());
                values.put("headsmallImageUrl", user.getSmall_avatar());
                values.put("headlargerImageUrl", user.getLarge_avatar());
                values.put("nickName", user.getNick());
                values.put("jid", user.getJid());


                Group group=  simpleMessage.getGroup();
                values.put("groupId", group.getGroupId());
                values.put("groupName", group.getName());
                // The two avatar keys were already put from userTo above. ContentValues keeps the
                // last put, so the group's avatars are what get stored.
                values.put("headsmallImageUrl", group.getHeadsmallImageUrl());
                values.put("headlargerImageUrl", group.getHeadlargerImageUrl());
                database.insert("simpleMessage", null, values);


            }

        }
    }

    public void deleteSMessageBySMId(String simepleMessageId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("delete from simpleMessage  where id=?", new String[]{simepleMessageId});

        }
    }

    //只用于私聊信息

    public void saveLastChatMessageByChatMessage(ChatMessage msg, UserBean userTo) {
        // Keeps one simpleMessage row per private-chat partner: update it if it exists, insert it
        // otherwise. A null msg makes this a no-op.
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            if (msg != null) {
                // userTo must be non-null whenever msg is. The summary row is keyed by userTo's
                // jid, not by the message's fromuser or touser. Only the first matching row's time
                // is checked, but the update writes every row with that jid.
                Cursor cursor = database.rawQuery("select * from simpleMessage where jid=?  ", new String[]{userTo.getJid()});
                if (cursor.moveToNext()) {
                    long oldtime=cursor.getLong(cursor.getColumnIndex("dateTimelong"));
                    // The summary only moves forward in time. With 1000 stored and an incoming
                    // message at 990, nothing changes, not even the unread counter. An equal time
                    // does overwrite.
                    if(msg.getDateTimelong()>=oldtime){
                        // A message already read resets notReadNumble to 0; otherwise the counter
                        // goes up by one. modifytime is set to the message time so the
                        // conversation list, sorted on modifytime, follows the latest message.
                        if(msg.isReaded()){
                            database.execSQL("update simpleMessage " +
                                            "set messageId=?," +
                                            "message=?," +
                                            "dateTimelong=?," +
                                            "msgtype=?," +
                                            "modifytime=?," +
                                            "headsmallImageUrl=?," +
                                            "headlargerImageUrl=?," +
                                            "nickName=?," +
                                            "notReadNumble=0 " +
                                            " where jid=? ",
                                    new Object[]{msg.getMessageId(), msg.getMessage(), msg.getDateTimelong(), MessageType.getTypeInt(msg.getMsgtype()), msg.getDateTimelong(), userTo.getSmall_avatar() == null ? userTo.getAvatar() : userTo.getSmall_avatar(), userTo.getLarge_avatar() == null ? userTo.getAvatar() : userTo.getLarge_avatar(), userTo.getNick(), userTo.getJid()});

                        }else{
                            database.execSQL("update simpleMessage " +
                                            "set messageId=?," +
                                            "message=?," +
                                            "dateTimelong=?," +
                                            "msgtype=?," +
                                            "modifytime=?," +
                                            "headsmallImageUrl=?," +
                                            "headlargerImageUrl=?," +
                                            "nickName=?," +
                                            "notReadNumble=notReadNumble+1 " +
                                            " where jid=? ",
                                    new Object[]{msg.getMessageId(), msg.getMessage(), msg.getDateTimelong(), MessageType.getTypeInt(msg.getMsgtype()), msg.getDateTimelong(), userTo.getSmall_avatar() == null ? userTo.getAvatar() : userTo.getSmall_avatar(), userTo.getLarge_avatar() == null ? userTo.getAvatar() : userTo.getLarge_avatar(), userTo.getNick(), userTo.getJid()});
                        }
                    }
                } else {
                    // First message with this partner: the type is CHATMESSAGE and the unread
                    // count starts at 0 or 1 depending on the message's read flag.
                    ContentValues values = new ContentValues();
                    values.put("modifytime", msg.getDateTimelong());
                    values.put("type", SimpleMessageType.getTypeInt(SimpleMessageType.CHATMESSAGE));

                    values.put("messageId", msg.getMessageId());
                    values.put("message", msg.getMessage());
                    values.put("dateTimelong", msg.getDateTimelong());
                    values.put("msgtype", MessageType.getTypeInt(msg.getMsgtype()));


                    values.put("userId", userTo.getUid());
                    values.put("headsmallImageUrl", userTo.getSmall_avatar() == null ? userTo.getAvatar() : userTo.getSmall_avatar());
                    values.put("headlargerImageUrl", userTo.getLarge_avatar() == null ? userTo.getAvatar() : userTo.getLarge_avatar());
                    values.put("nickName", userTo.getNick());
                    values.put("jid", userTo.getJid());
                    values.put("notReadNumble",msg.isReaded() ? 0 : 1);
                    database.insert("simpleMessage", null, values);


                }
                cursor.close();

            }

        }

    }

//只用于群聊信息

    public void saveLastChatMessageByGroup(GroupMessage msg, Group group) {
        // Every exception is printed and swallowed. A failure leaves the summary row as it was,
        // and the caller is not told.
        try {
            SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
            if (database != null) {
                if (msg != null) {
                    // The summary row is found by getGroupId(). setChatMessageIsReadByGroup and
                    // setGroupOffLineNumble reach the same column through other getters, so those
                    // values must agree.
                    Cursor cursor = database.rawQuery("select * from simpleMessage where groupId=?  ", new String[]{group.getGroupId()});
                    if (cursor.moveToNext()) {
                        long oldtime=cursor.getLong(cursor.getColumnIndex("dateTimelong"));
                        if(msg.getMsg_Date()>=oldtime){
                            // A read message clears both the unread counter and the mention flag
                            // for the group's summary row.
                            if(msg.isReaded()){
                                database.execSQL("update simpleMessage " +
                                                "set messageId=?," +
                                                "message=?," +
                                                "dateTimelong=?," +
                                                "msgtype=?," +
                                                "modifytime=?," +
                                                "headsmallImageUrl=?," +
                                                "headlargerImageUrl=?," +
                                                "groupName=?," +
                                                "notReadNumble=0," +
                                                "hasAt=0 " +
                                                " where groupId=? ",
                                        new Object[]{msg.getGMessageId(), msg.getMsg_text(), msg.getMsg_Date(), MessageType.getTypeInt(msg.getMsgType()), msg.getMsg_Date(), group.getHeadsmallImageUrl() == null ? group.getAvatar() : group.getHeadsmallImageUrl(),group.getHeadlargerImageUrl() == null ? group.getAvatar() : group.getHeadlargerImageUrl(), group.getName(), group.getGroupId()});
                            }else{
                                // A mention counts only when the text contains "@", the logged-in
                                // user's nick and a trailing space. With nick "abc", "hi @abc
                                // look" matches, but text ending in "@abc" or containing "@abcd"
                                // does not. If getUserBean() returns null, the exception is
                                // swallowed by the catch below and the summary row is left
                                // unchanged.
                                String atNick="@"+MyApplication.getApplication().getUserBean().getNick()+" ";
                                boolean isHasAt=false;
                                if(!TextUtils.isEmpty(msg.getMsg_text()) &&  msg.getMsg_text().contains(atNick)){
                                    isHasAt=true;
                                }
                                database.execSQL("update simpleMessage " +
                                                "set messageId=?," +
                                                "message=?," +
                                                "dateTimelong=?," +
                                                "msgtype=?," +
                                                "modifytime=?," +
                                                "headsmallImageUrl=?," +
                                                "headlargerImageUrl=?," +
                                                "groupName=?," +
                                                "notReadNumble=notReadNumble+1," +
                                                "hasAt=? " +
                                                " where groupId=? ",
                                        new Object[]{msg.getGMessageId(), msg.getMsg_text(), msg.getMsg_Date(), MessageType.getTypeInt(msg.getMsgType()), msg.getMsg_Date(), group.getHeadsmallImageUrl() == null ? group.getAvatar() : group.getHeadsmallImageUrl(),group.getHeadlargerImageUrl() == null ? group.getAvatar() : group.getHeadlargerImageUrl(), group.getName(), isHasAt?1:cursor.getInt(cursor.getColumnIndex("hasAt")), group.getGroupId()});
                            }

                        }
                    } else {
                                ContentValues values = new ContentValues();
                                values.put("modifytime", msg.getMsg_Date());
                                // A state of 1 files the conversation as GROUPMESSAGE and anything
                                // else as DISCUSSMESSAGE. This is decided only when the row is
                                // first inserted; later updates keep the original type.
                                if(group.getState()==1){
                                    values.put("type", SimpleMessageType.getTypeInt(SimpleMessageType.GROUPMESSAGE));

                                }else{
                                    values.put("type", SimpleMessageType.getTypeInt(SimpleMessageType.DISCUSSMESSAGE));

                                }
                                String atNick="@"+MyApplication.getApplication().getUserBean().getNick()+" ";
                                if(!TextUtils.isEmpty(msg.getMsg_text()) &&  msg.getMsg_text().contains(atNick)){
                                    values.put("hasAt", 1);

                                }else{
                                    values.put("hasAt", 0);

                                }
                                values.put("messageId", msg.getGMessageId());
                                values.put("message", msg.getMsg_text());
                                values.put("dateTimelong", msg.getMsg_Date());
                                values.put("msgtype",   MessageType.getTypeInt(msg.getMsgType()));

                                values.put("groupId", group.getGroupId());
                                values.put("headsmallImageUrl", group.getHeadsmallImageUrl() == null ? group.getAvatar() : group.getHeadsmallImageUrl());
                                values.put("headlargerImageUrl", group.getHeadlargerImageUrl() == null ? group.getAvatar() : group.getHeadlargerImageUrl());
                                values.put("groupName", group.getName());
                                values.put("notReadNumble",msg.isReaded() ? 0 : 1);

                                database.insert("simpleMessage", null, values);


                        }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets only the summary counter. The chat_message isDisplayed flags are left unchanged;
     * setChatMessageALLDisplayed handles those.
     */
    public void setChatMessageIsReadByChatMessage(UserBean userTo) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update simpleMessage set notReadNumble=0 where jid=?", new String[]{userTo.getJid()});
        }
    }
    /**
     * Also clears the mention flag set by saveLastChatMessageByGroup.
     */
    public void setChatMessageIsReadByGroup(Group group) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update simpleMessage set notReadNumble=0,hasAt=0 where groupId=?", new String[]{group.getGid()});
        }
    }


    /**
     * Returns the first summary row for the group, or null.
     */
    public SimpleMessage getSMessageByGroupId(String groupId) {
        SimpleMessage smsg = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from simpleMessage where groupId=? ", new String[]{groupId});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    smsg = new SimpleMessage();
                    smsg.setId(cursor.getString(cursor.getColumnIndex("id")));
                    smsg.setType(SimpleMessageType.getType(cursor.getInt(cursor.getColumnIndex("type"))));
                    smsg.setModifytime(cursor.getLong(cursor.getColumnIndex("modifytime")));


                    ChatMessage cMsg = new ChatMessage();
                    cMsg.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
                    cMsg.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    cMsg.setDateTimelong(cursor.getLong(cursor.getColumnIndex("dateTimelong")));
                    cMsg.setMsgtype(MessageType.getMessageType(cursor.getInt(cursor.getColumnIndex("msgtype"))));
                    Group group = new Group();
                    group.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                    group.setHeadsmallImageUrl(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    group.setHeadlargerImageUrl(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    group.setName(cursor.getString(cursor.getColumnIndex("groupName")));
                    smsg.setGroup(group);
                    smsg.setNotReadNumble(cursor.getInt(cursor.getColumnIndex("notReadNumble")));
                    smsg.setLastMessage(cMsg);
                }
            }
        }
        return smsg;
    }

    /**
     * Looks the row up by its own id, the value getSMessageList puts into setId.
     */
    public SimpleMessage getSMessageById(String smId) {
        SimpleMessage smsg = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from simpleMessage where id=? ", new String[]{smId});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    smsg = new SimpleMessage();
                    smsg.setId(cursor.getString(cursor.getColumnIndex("id")));
                    smsg.setType(SimpleMessageType.getType(cursor.getInt(cursor.getColumnIndex("type"))));
                    smsg.setModifytime(cursor.getLong(cursor.getColumnIndex("modifytime")));

                    XmppUser user = new XmppUser();
                    user.setUid(cursor.getString(cursor.getColumnIndex("userId")));
                    user.setSmall_avatar(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    user.setLarge_avatar(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    user.setJid(cursor.getString(cursor.getColumnIndex("jid")));
                    user.setNick(cursor.getString(cursor.getColumnIndex("nickName")));
                    smsg.setUserTo(user);

                    ChatMessage cMsg = new ChatMessage();
                    cMsg.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
                    cMsg.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    cMsg.setDateTimelong(cursor.getLong(cursor.getColumnIndex("dateTimelong")));
                    cMsg.setMsgtype(MessageType.getMessageType(cursor.getInt(cursor.getColumnIndex("msgtype"))));
                    smsg.setLastMessage(cMsg);
                    Group group = new Group();
                    group.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                    group.setHeadsmallImageUrl(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    group.setHeadlargerImageUrl(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    group.setName(cursor.getString(cursor.getColumnIndex("groupName")));
                    smsg.setGroup(group);
                    smsg.setNotReadNumble(cursor.getInt(cursor.getColumnIndex("notReadNumble")));
                    smsg.setLastMessage(cMsg);
                }
            }
        }
        return smsg;
    }


    /**
     * A null key is concatenated as "null", so it searches for that literal text. Returns null,
     * not an empty list, when nothing matches.
     */
    public ArrayList<SimpleMessage> getSMessageByKey(String key) {
        ArrayList<SimpleMessage> sMessageList = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from simpleMessage  where  nickName like ? or groupName like ?  order by modifytime desc", new String[]{"%" + key + "%","%" + key + "%"});
            if (cursor !=null  && cursor.moveToFirst()) {
                sMessageList = new ArrayList<>();
                do {
                    SimpleMessage smsg = new SimpleMessage();
                    smsg.setId(cursor.getString(cursor.getColumnIndex("id")));
                    smsg.setType(SimpleMessageType.getType(cursor.getInt(cursor.getColumnIndex("type"))));
                    smsg.setModifytime(cursor.getLong(cursor.getColumnIndex("modifytime")));

                    XmppUser user = new XmppUser();
                    user.setUid(cursor.getString(cursor.getColumnIndex("userId")));
                    user.setSmall_avatar(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    user.setLarge_avatar(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    user.setJid(cursor.getString(cursor.getColumnIndex("jid")));
                    user.setNick(cursor.getString(cursor.getColumnIndex("nickName")));
                    smsg.setUserTo(user);

                    ChatMessage cMsg = new ChatMessage();
                    cMsg.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
                    cMsg.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    cMsg.setDateTimelong(cursor.getLong(cursor.getColumnIndex("dateTimelong")));
                    cMsg.setMsgtype(MessageType.getMessageType(cursor.getInt(cursor.getColumnIndex("msgtype"))));
                    smsg.setLastMessage(cMsg);
                    Group group=new Group();
                    group.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                    group.setName(cursor.getString(cursor.getColumnIndex("groupName")));
                    group.setHeadsmallImageUrl(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    group.setHeadlargerImageUrl(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    smsg.setGroup(group);
                    sMessageList.add(smsg);



                } while (cursor.moveToNext());
            }
        }
        return sMessageList;
    }
    /**
     * Rewrites avatar and name on every summary row with this jid. getToken(), when non-empty,
     * takes precedence over the nick as the stored nickName. The statement already updates all
     * matching rows, so running it once per cursor row gives the same result as running it once.
     */
    public void updateSMessageUser(UserBean userBean){
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from simpleMessage  where  jid=?", new String[]{userBean.getJid()});
            if (cursor !=null  && cursor.moveToFirst()) {
                do {
                    database.execSQL("update simpleMessage set headsmallImageUrl=?,headlargerImageUrl=?,nickName=? where jid=? ", new Object[]{userBean.getSmall_avatar()==null? userBean.getAvatar() : userBean.getSmall_avatar(),userBean.getLarge_avatar()==null? userBean.getAvatar() : userBean.getLarge_avatar(),TextUtils.isEmpty(userBean.getToken())? userBean.getNick() : userBean.getToken(),userBean.getJid()});
                } while (cursor.moveToNext());
            }
        }
    }
    /**
     * Rewrites avatar and group name on the group's summary rows. The select matches getGid()
     * while the update matches getGroupId(), so both must hold the same value for anything to
     * change.
     */
    public void updateSMessageGroup(Group group){
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from simpleMessage  where  groupId=?", new String[]{group.getGid()});
            if (cursor !=null  && cursor.moveToFirst()) {
                do {
                    database.execSQL("update simpleMessage set headsmallImageUrl=?,headlargerImageUrl=?,groupName=? where groupId=? ", new Object[]{group.getHeadsmallImageUrl()==null? group.getAvatar() : group.getHeadsmallImageUrl(),group.getHeadlargerImageUrl()==null? group.getAvatar() : group.getHeadlargerImageUrl(),group.getName(),group.getGroupId()});
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Returns the first summary row for this partner jid, or null.
     */
    public SimpleMessage getSMessageByUserTojId(String userJId) {
        SimpleMessage smsg = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from simpleMessage where jid=? ", new String[]{userJId});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    smsg = new SimpleMessage();
                    smsg.setId(cursor.getString(cursor.getColumnIndex("id")));
                    smsg.setType(SimpleMessageType.getType(cursor.getInt(cursor.getColumnIndex("type"))));
                    smsg.setModifytime(cursor.getLong(cursor.getColumnIndex("modifytime")));

                    XmppUser user = new XmppUser();
                    user.setUid(cursor.getString(cursor.getColumnIndex("userId")));
                    user.setSmall_avatar(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    user.setLarge_avatar(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    user.setJid(cursor.getString(cursor.getColumnIndex("jid")));
                    user.setNick(cursor.getString(cursor.getColumnIndex("nickName")));
                    smsg.setUserTo(user);

                    ChatMessage cMsg = new ChatMessage();
                    cMsg.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
                    cMsg.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    cMsg.setDateTimelong(cursor.getLong(cursor.getColumnIndex("dateTimelong")));
                    cMsg.setMsgtype(MessageType.getMessageType(cursor.getInt(cursor.getColumnIndex("msgtype"))));
                    smsg.setLastMessage(cMsg);
                    Group group = new Group();
                    group.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                    group.setHeadsmallImageUrl(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    group.setHeadlargerImageUrl(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    group.setName(cursor.getString(cursor.getColumnIndex("groupName")));
                    smsg.setLastMessage(cMsg);

                }
            }
        }
        return smsg;
    }

    /**
     * Synchronized on this instance only. initLoginUserId replaces the instance, so two instances
     * do not share this lock. The summary update runs even when the insert is skipped or fails.
     */
    public synchronized  void  saveGroupMessageByMsg(GroupMessage Gmsg,Group mygroup) {
        try {
            SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();

            if (Gmsg != null && database != null) {
                ContentValues values = new ContentValues();
                // The same value goes into both gid and groupId. Readers and deletes filter on
                // groupId.
                values.put("gid", Gmsg.getGid());
                values.put("groupId", Gmsg.getGid());
                values.put("gMessageId", Gmsg.getGMessageId());
                values.put("msg_text", Gmsg.getMsg_text());
                values.put("link_smallimage", Gmsg.getLink_smallimage());
                values.put("link_image", Gmsg.getLink_image());
                values.put("link_voice", Gmsg.getLink_voice());
                values.put("link_video", Gmsg.getLink_video());
                values.put("string2ImageCode", Gmsg.getString2ImageCode());
                values.put("voice_len", Gmsg.getVoice_len());
                values.put("isSendSuccess", Gmsg.isSendSuccess() ? 1 : 0);
                values.put("isReaded", Gmsg.isReaded() ? 1 : 0);
                values.put("erroCode", Gmsg.getErroCode());
                values.put("erroMsg", Gmsg.getErroMsg());
                values.put("msg_Date", Gmsg.getMsg_Date());
                values.put("filePath", Gmsg.getFilePath());
                values.put("isSendMessage", Gmsg.isSendMessage() ? 1 : 0);
                values.put("msgType", MessageType.getTypeInt(Gmsg.getMsgType()));

                values.put("touser", Gmsg.getTouser());
                // The sender columns are filled only when a sender bean is attached; otherwise
                // they keep their table defaults.
                if (Gmsg.getFromUserBean() != null) {
                    values.put("fromuser", Gmsg.getFromUserBean().getUid());
                    values.put("fromuserName", Gmsg.getFromUserBean().getNick());
                    values.put("fromouserhead", Gmsg.getFromUserBean().getSmall_avatar());
                }
                values.put("oldGroupId", Gmsg.getOldGroupId());
                values.put("newGroupId", Gmsg.getNewGroupId());
                values.put("gcb_newAvater", Gmsg.getGcb_newAvater());
                values.put("gcb_newName", Gmsg.getGcb_newName());
                values.put("gcb_userid", Gmsg.getGcb_userid());
                values.put("gameid", Gmsg.getGameid());
                values.put("time", Gmsg.getTime());

                values.put("uid", Gmsg.getUid());
                values.put("name", Gmsg.getName());
                values.put("avatar", Gmsg.getAvatar());

                values.put("msgIdForRevoke", Gmsg.getMsgIdForRevoke());

                // A failed insert (-1) is only logged. The summary update below still runs.
                long _id = database.insert("groupMessage", null, values);
                Logger.e((_id >= 0) ? "groupMessage 插入成功" : "groupMessage 插入失败");
            }
            saveLastChatMessageByGroup(Gmsg, mygroup);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pages through one group 15 messages at a time, newest first. A laseMessageTime of 0 or less
     * returns the newest page. An empty groupId returns an empty list, never null.
     */
    public ArrayList<GroupMessage> getGroupMessageByGroupId(String groupId, long laseMessageTime) {
        ArrayList<GroupMessage> msgList = new ArrayList<GroupMessage>();
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (!TextUtils.isEmpty(groupId) && database != null) {
            Cursor cursor = null;
            if (laseMessageTime <= 0) {
                cursor = database.rawQuery("select *  from groupMessage where groupId=?  and  isdelete=0  order by msg_Date desc limit 15", new String[]{groupId});

            } else {
                // The cutoff is strictly below the given time. With the oldest shown message at
                // 5000, passing 5000 returns rows before 5000, so other rows stamped exactly 5000
                // that fell outside the previous page are not returned.
                cursor = database.rawQuery("select *  from groupMessage where groupId=?  and isdelete=0 and msg_Date<? order by msg_Date desc limit 15 ", new String[]{groupId, "" + laseMessageTime});
            }
            if (cursor.moveToFirst()) {
                do {
                    GroupMessage msg = new GroupMessage();
                    msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    msg.setGid(cursor.getString(cursor.getColumnIndex("gid")));
                    msg.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                    msg.setGMessageId(cursor.getString(cursor.getColumnIndex("gMessageId")));
                    msg.setMsgIdForRevoke(cursor.getString(cursor.getColumnIndex("msgIdForRevoke")));
                    msg.setMsg_text(cursor.getString(cursor.getColumnIndex("msg_text")));
                    msg.setLink_smallimage(cursor.getString(cursor.getColumnIndex("link_smallimage")));
                    msg.setLink_image(cursor.getString(cursor.getColumnIndex("link_image")));
                    msg.setLink_voice(cursor.getString(cursor.getColumnIndex("link_voice")));
                    msg.setLink_video(cursor.getString(cursor.getColumnIndex("link_video")));
                    msg.setString2ImageCode(cursor.getString(cursor.getColumnIndex("string2ImageCode")));
                    msg.setVoice_len(cursor.getInt(cursor.getColumnIndex("voice_len")));
                    msg.setSendSuccess(cursor.getInt(cursor.getColumnIndex("isSendSuccess")) == 1);
                    msg.setReaded(cursor.getInt(cursor.getColumnIndex("isReaded")) == 1);
                    msg.setErroCode(cursor.getString(cursor.getColumnIndex("erroCode")));
                    msg.setErroMsg(cursor.getString(cursor.getColumnIndex("erroMsg")));
                    msg.setMsg_Date(cursor.getLong(cursor.getColumnIndex("msg_Date")));
                    msg.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                    msg.setSendMessage(cursor.getInt(cursor.getColumnIndex("isSendMessage")) == 1);
                    msg.setMsgType(MessageType.getMessageType(cursor.getInt(cursor.getColumnIndex("msgType"))));
                    msg.setFromuser(cursor.getString(cursor.getColumnIndex("fromuser")));
                    msg.setTouser(cursor.getString(cursor.getColumnIndex("touser")));
                    XmppUser fromUser = new XmppUser();
                    fromUser.setUid(cursor.getString(cursor.getColumnIndex("fromuser")));
                    fromUser.setNick(cursor.getString(cursor.getColumnIndex("fromuserName")));
                    fromUser.setSmall_avatar(cursor.getString(cursor.getColumnIndex("fromouserhead")));
                    msg.setFromUserBean(fromUser);

                    msg.setGcb_newAvater(cursor.getString(cursor.getColumnIndex("gcb_newAvater")));
                    msg.setOldGroupId(cursor.getString(cursor.getColumnIndex("oldGroupId")));
                    msg.setNewGroupId(cursor.getString(cursor.getColumnIndex("newGroupId")));
                    msg.setGcb_newName(cursor.getString(cursor.getColumnIndex("gcb_newName")));
                    msg.setGcb_userid(cursor.getString(cursor.getColumnIndex("gcb_userid")));
                    msg.setGameid(cursor.getString(cursor.getColumnIndex("gameid")));
                    msg.setTime(cursor.getInt(cursor.getColumnIndex("time")));
                    msg.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    msg.setName(cursor.getString(cursor.getColumnIndex("name")));
                    msg.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));





                    msgList.add(msg);
                } while (cursor.moveToNext());
            }
        }
        return msgList;
    }

    /**
     * Fills fewer fields than getGroupMessageByGroupId: link_video, gameid, time, uid, name and
     * avatar are left unset. A null id returns null.
     */
    public GroupMessage getGroupMessageByGMsgId(String gMsgId) {
        GroupMessage msg = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null && gMsgId != null) {
            Cursor cursor = database.rawQuery("select *  from groupMessage where gMessageId=?  and isdelete=0 ", new String[]{gMsgId});
            if (cursor.moveToNext()) {
                msg = new GroupMessage();
                msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
                msg.setGid(cursor.getString(cursor.getColumnIndex("gid")));
                msg.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                msg.setGMessageId(cursor.getString(cursor.getColumnIndex("gMessageId")));
                msg.setMsgIdForRevoke(cursor.getString(cursor.getColumnIndex("msgIdForRevoke")));
                msg.setMsg_text(cursor.getString(cursor.getColumnIndex("msg_text")));
                msg.setLink_smallimage(cursor.getString(cursor.getColumnIndex("link_smallimage")));
                msg.setLink_image(cursor.getString(cursor.getColumnIndex("link_image")));
                msg.setLink_voice(cursor.getString(cursor.getColumnIndex("link_voice")));
                msg.setString2ImageCode(cursor.getString(cursor.getColumnIndex("string2ImageCode")));
                msg.setVoice_len(cursor.getInt(cursor.getColumnIndex("voice_len")));
                msg.setSendSuccess(cursor.getInt(cursor.getColumnIndex("isSendSuccess")) == 1);
                msg.setReaded(cursor.getInt(cursor.getColumnIndex("isReaded")) == 1);
                msg.setErroCode(cursor.getString(cursor.getColumnIndex("erroCode")));
                msg.setErroMsg(cursor.getString(cursor.getColumnIndex("erroMsg")));
                msg.setMsg_Date(cursor.getLong(cursor.getColumnIndex("msg_Date")));
                msg.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                msg.setSendMessage(cursor.getInt(cursor.getColumnIndex("isSendMessage")) == 1);
                msg.setMsgType(MessageType.getMessageType(cursor.getInt(cursor.getColumnIndex("msgType"))));
                msg.setFromuser(cursor.getString(cursor.getColumnIndex("fromuser")));
                msg.setTouser(cursor.getString(cursor.getColumnIndex("touser")));
                XmppUser fromUser = new XmppUser();
                fromUser.setUid(cursor.getString(cursor.getColumnIndex("fromuser")));
                fromUser.setNick(cursor.getString(cursor.getColumnIndex("fromuserName")));
                fromUser.setSmall_avatar(cursor.getString(cursor.getColumnIndex("fromouserhead")));
                msg.setFromUserBean(fromUser);


                msg.setGcb_newAvater(cursor.getString(cursor.getColumnIndex("gcb_newAvater")));
                msg.setOldGroupId(cursor.getString(cursor.getColumnIndex("oldGroupId")));
                msg.setNewGroupId(cursor.getString(cursor.getColumnIndex("newGroupId")));
                msg.setGcb_newName(cursor.getString(cursor.getColumnIndex("gcb_newName")));
                msg.setGcb_userid(cursor.getString(cursor.getColumnIndex("gcb_userid")));
            }
        }
        return msg;
    }

    /**
     * Both the group and the message id must match.
     */
    public void setGroupMessageReaded(String groupId, String gMsgId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update groupMessage set isReaded=1 where groupId=? and gMessageId=?   ", new Object[]{groupId, gMsgId});
        }

    }

    /**
     * Marks every message in the group read, including soft-deleted ones.
     */
    public void setAllGroupMessageReaded(String groupId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update groupMessage set isReaded=1 where groupId=?  ", new Object[]{groupId});
        }

    }


    /**
     * An empty groupId counts unread, non-deleted messages across all groups.
     */
    public int getGroupMessageNotReadNumble(String groupId) {
        int nuBer = 0;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        if (database != null) {
            Cursor cursor = null;
            if (TextUtils.isEmpty(groupId)) {
                cursor = database.rawQuery("select * from groupMessage where isReaded=0 and isdelete=0", null);
            } else {
                cursor = database.rawQuery("select * from groupMessage where isReaded=0 and groupId=?  and isdelete=0", new String[]{groupId});
            }
            if (cursor != null) {
                nuBer = cursor.getCount();
                cursor.close();
            }
        }
        return nuBer;
    }

    /**
     * Upserts by getGid(). Both avatar columns take getAvatar(). getLeader() must be non-null on
     * both paths.
     */
    public void saveMyGroup(Group ConferenceGroup) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from mychatgroup where groupId=? ", new String[]{ConferenceGroup.getGid()});
            if (cursor.moveToNext()) {
                database.execSQL("update mychatgroup " +
                                "set groupId=?," +
                                "name=?," +
                                "headsmallImageUrl=?," +
                                "headlargerImageUrl=?," +
                                "introduction=?," +
                                "harmastId=?," +
                                "harmastName=?," +
                                "isPrivates=?," +
                                "status=?," +
                                "picturecount=?," +
                                "membercount=?," +
                                "groupType=? " +
                                "where groupId=?",
                        new Object[]{ConferenceGroup.getGid(),
                                ConferenceGroup.getName(),
                                ConferenceGroup.getAvatar(),
                                ConferenceGroup.getAvatar(),
                                ConferenceGroup.getIntroduction(),
                                ConferenceGroup.getLeader().getUid(),
                                ConferenceGroup.getLeader().getNick(),
                                ConferenceGroup.isPrivates()? 1 : 0,
                                ConferenceGroup.getState(),
                                ConferenceGroup.getPictureCount(),
                                ConferenceGroup.getGroupmemberCount(),
                                ConferenceGroup.getGroupType(),
                                ConferenceGroup.getGid()});
            } else {
                ContentValues values = new ContentValues();
                values.put("groupId", ConferenceGroup.getGid());
                values.put("name", ConferenceGroup.getName());
                values.put("headsmallImageUrl", ConferenceGroup.getAvatar());
                values.put("headlargerImageUrl", ConferenceGroup.getAvatar());
                values.put("introduction", ConferenceGroup.getIntroduction());
                values.put("harmastId", ConferenceGroup.getLeader().getUid());
                values.put("harmastName", ConferenceGroup.getLeader().getNick());
                values.put("isPrivates", ConferenceGroup.isPrivates()?1:0);
                values.put("status", ConferenceGroup.getState());
                values.put("picturecount", ConferenceGroup.getPictureCount());
                values.put("membercount", ConferenceGroup.getGroupmemberCount());
                values.put("groupType", ConferenceGroup.getGroupType());
                database.insert("mychatgroup", null, values);
            }
        }
    }

    /**
     * Always returns a list, possibly empty, and flags every entry as the user's own group.
     */
    public ArrayList<Group> getMyGroupList() {
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        ArrayList<Group> groupList = new ArrayList<>();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from mychatgroup ", new String[]{});
            if (cursor.moveToFirst()) {
                do {
                    Group conferenceGroup = new Group();
                    conferenceGroup.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                    conferenceGroup.setHeadsmallImageUrl(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    conferenceGroup.setHeadlargerImageUrl(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    conferenceGroup.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
                    conferenceGroup.setName(cursor.getString(cursor.getColumnIndex("name")));
                    conferenceGroup.setState(cursor.getInt(cursor.getColumnIndex("status")));
                    conferenceGroup.setGroupType(cursor.getString(cursor.getColumnIndex("groupType")));
                    XmppUser user = new XmppUser();
                    user.setUid(cursor.getString(cursor.getColumnIndex("harmastId")));
                    user.setNick(cursor.getString(cursor.getColumnIndex("harmastName")));
                    conferenceGroup.setLeader(user);
                    conferenceGroup.setMyGroup(true);

                    groupList.add(conferenceGroup);
                } while (cursor.moveToNext());

            }
        }


        return groupList;
    }

    /**
     * A null id returns null without touching the database.
     */
    public Group getMyGroupBygroupId(String groupId) {
        Group conferenceGroup = null;
        if (groupId != null ) {
            SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
            if (database != null) {
                Cursor cursor = database.rawQuery("select * from mychatgroup where groupId=? ", new String[]{groupId});
                if (cursor.moveToNext()) {
                    conferenceGroup = new Group();
                    boolean isPrivate = cursor.getInt(cursor.getColumnIndex("isPrivates")) == 1;
                    conferenceGroup.setPrivates(isPrivate);
                    conferenceGroup.setPictureCount(cursor.getString(cursor.getColumnIndex("picturecount")));
                    conferenceGroup.setGroupmemberCount(cursor.getString(cursor.getColumnIndex("membercount")));
                    conferenceGroup.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                    conferenceGroup.setHeadsmallImageUrl(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    conferenceGroup.setHeadlargerImageUrl(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    conferenceGroup.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
                    conferenceGroup.setName(cursor.getString(cursor.getColumnIndex("name")));
                    conferenceGroup.setState(cursor.getInt(cursor.getColumnIndex("status")));
                    conferenceGroup.setGroupType(cursor.getString(cursor.getColumnIndex("groupType")));
                    conferenceGroup.setMyGroup(true);
                    XmppUser user = new XmppUser();
                    user.setUid(cursor.getString(cursor.getColumnIndex("harmastId")));
                    user.setNick(cursor.getString(cursor.getColumnIndex("harmastName")));
                    conferenceGroup.setLeader(user);
                }
            }
        }
        return conferenceGroup;
    }

    public void deleteMyGroupBygroupId(String groupId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("delete from mychatgroup where groupId=? ", new Object[]{groupId});

        }
    }

    /**
     * Upserts into the public database, keyed by getGroupId() rather than the getGid() used for
     * mychatgroup. getLeader() must be non-null.
     */
    public void saveGroup(Group ConferenceGroup) {
        SQLiteDatabase database = dbOpenHelper_public.getWritableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from chatgroup where groupId=? ", new String[]{ConferenceGroup.getGroupId()});
            if (cursor.moveToNext()) {

                database.execSQL("update chatgroup set groupId=?,name=?,headsmallImageUrl=?,headlargerImageUrl=?,introduction=?,harmastId=?,harmastName=?,groupType=?  where groupId=?",
                        new Object[]{
                                ConferenceGroup.getGroupId(),
                                ConferenceGroup.getName(),
                                ConferenceGroup.getHeadsmallImageUrl(),
                                ConferenceGroup.getHeadlargerImageUrl(),
                                ConferenceGroup.getIntroduction(),
                                ConferenceGroup.getLeader().getUid(),
                                ConferenceGroup.getLeader().getNick(),
                                ConferenceGroup.getGroupType(),
                                ConferenceGroup.getGroupId()

                        });
            } else {
                ContentValues values = new ContentValues();
                values.put("groupId", ConferenceGroup.getGroupId());
                values.put("name", ConferenceGroup.getName());
                values.put("headsmallImageUrl", ConferenceGroup.getHeadsmallImageUrl());
                values.put("headlargerImageUrl", ConferenceGroup.getHeadlargerImageUrl());
                values.put("introduction", ConferenceGroup.getIntroduction());
                values.put("harmastId", ConferenceGroup.getLeader().getUid());
                values.put("harmastName", ConferenceGroup.getLeader().getNick());
                values.put("groupType", ConferenceGroup.getGroupType());

                database.insert("chatgroup", null, values);
            }
        }
    }

    /**
     * Reads the public chatgroup table and always returns a list.
     */
    public ArrayList<Group> getGroupList() {
        SQLiteDatabase database = dbOpenHelper_public.getReadableDatabase();
        ArrayList<Group> groupList = new ArrayList<>();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from chatgroup ", new String[]{});
            if (cursor.moveToFirst()) {
                do {
                    Group conferenceGroup = new Group();
                    conferenceGroup.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                    conferenceGroup.setHeadsmallImageUrl(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    conferenceGroup.setHeadlargerImageUrl(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    conferenceGroup.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
                    conferenceGroup.setName(cursor.getString(cursor.getColumnIndex("name")));
                    conferenceGroup.setState(cursor.getInt(cursor.getColumnIndex("status")));
                    conferenceGroup.setGroupType(cursor.getString(cursor.getColumnIndex("groupType")));
                    XmppUser user = new XmppUser();
                    user.setUid(cursor.getString(cursor.getColumnIndex("harmastId")));
                    user.setNick(cursor.getString(cursor.getColumnIndex("harmastName")));
                    conferenceGroup.setLeader(user);
                    groupList.add(conferenceGroup);
                } while (cursor.moveToNext());

            }
        }


        return groupList;
    }

    public Group getGroupBygroupId(String groupId) {
        Group conferenceGroup = null;
        SQLiteDatabase database = dbOpenHelper_public.getReadableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from chatgroup where groupId=? ", new String[]{groupId});
            if (cursor.moveToNext()) {
                conferenceGroup = new Group();
                conferenceGroup.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                conferenceGroup.setHeadsmallImageUrl(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                conferenceGroup.setHeadlargerImageUrl(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                conferenceGroup.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
                conferenceGroup.setGroupType(cursor.getString(cursor.getColumnIndex("groupType")));
                conferenceGroup.setName(cursor.getString(cursor.getColumnIndex("name")));
                conferenceGroup.setState(cursor.getInt(cursor.getColumnIndex("status")));
                XmppUser user = new XmppUser();
                user.setUid(cursor.getString(cursor.getColumnIndex("harmastId")));
                user.setNick(cursor.getString(cursor.getColumnIndex("harmastName")));
                conferenceGroup.setLeader(user);
            }
        }


        return conferenceGroup;
    }

    public void deleteGroupBygroupId(String groupId) {
        SQLiteDatabase database = dbOpenHelper_public.getWritableDatabase();
        if (database != null) {
            database.execSQL("delete from chatgroup where groupId=? ", new Object[]{groupId});

        }
    }

    /**
     * Members are resolved one by one against userBean. A member with no non-deleted contact row
     * still appears as an empty UserBean. Returns null when the group has no members.
     */
    public ArrayList<UserBean> getGroupMemberList(String groupId) {
        ArrayList<UserBean> userList = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();

        if (database != null) {
            Cursor cursor = database.rawQuery("select * from groupMember where groupId=? ", new String[]{groupId});
            if (cursor.moveToFirst()) {
                userList = new ArrayList<>();
                do {
                    UserBean user = new UserBean();
                    String userId = cursor.getString(cursor.getColumnIndex("userId"));
                    if (userId != null) {
                        Cursor userCursor = database.rawQuery("select *  from userBean where userId=?  and isdelete=0 ", new String[]{userId});
                        if (userCursor.moveToNext()) {
                            user.setAccount(userCursor.getString(userCursor.getColumnIndex("account")));
                            user.setUid(userId);
                            user.setSmall_avatar(userCursor.getString(userCursor.getColumnIndex("smallAvatar")));
                            user.setLarge_avatar(userCursor.getString(userCursor.getColumnIndex("largeAvatar")));
                            user.setJid(userCursor.getString(userCursor.getColumnIndex("jid")));
                            user.setNick(userCursor.getString(userCursor.getColumnIndex("name")));
                            user.setPassword(userCursor.getString(userCursor.getColumnIndex("password")));

                        }
                    }
                    userList.add(user);
                } while (cursor.moveToNext());

            }

        }

        return userList;
    }

    /**
     * This only adds members: existing pairs are skipped and members missing from userList are
     * never removed. A null userList throws.
     */
    public void saveGroupMemberList(String groupId, ArrayList<UserBean> userList) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();

        if (database != null) {
            for (UserBean userBean : userList) {
                Cursor cursor = database.rawQuery("select * from groupMember where groupId=? and userId=?", new String[]{groupId, userBean.getUid()});
                if (!cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("groupId", groupId);
                    values.put("userId", userBean.getUid());
                    database.insert("groupMember", null, values);
                }
            }


        }

    }

    public void deleteGroupMemberList(String groupId, String userId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();

        if (database != null) {
            database.execSQL("delete from groupMember where groupId=? and userId=?", new String[]{groupId, userId});

        }

    }

    /**
     * Upserts by notifyId. The type is stored through NotifyType.getTypeInt and the group flag as
     * 0 or 1.
     */
    public void saveNotify(Notify notify) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from mynotify where notifyId=? ", new String[]{notify.getId()});
            if (cursor.moveToNext()) {

                database.execSQL("update mynotify set gid=?,gname=?,gavatar=?,uid=?,name=?,avatar=?,post=?,type=?,state=?,date=?,isGroupNotify=? where notifyId=?",
                        new Object[]{
                                notify.getGid(),
                                notify.getGname(),
                                notify.getGavatar(),
                                notify.getUid(),
                                notify.getName(),
                                notify.getAvatar(),
                                notify.getPost(),
                                NotifyType.getTypeInt(notify.getType()),
                                notify.getState(),
                                notify.getDate(),
                                notify.isGroupNotify() ? 1 : 0,
                                notify.getId()});
            } else {
                ContentValues values = new ContentValues();
                values.put("notifyId", notify.getId());
                values.put("gid", notify.getGid());
                values.put("gname", notify.getGname());
                values.put("gavatar", notify.getGavatar());
                values.put("uid", notify.getUid());
                values.put("name", notify.getName());
                values.put("avatar", notify.getAvatar());
                values.put("post", notify.getPost());
                values.put("type", NotifyType.getTypeInt(notify.getType()));
                values.put("state", notify.getState());
                values.put("date", notify.getDate());
                values.put("isGroupNotify", notify.isGroupNotify() ? 1 : 0);


                database.insert("mynotify", null, values);
            }

        }
    }

    public Notify getNotifyByNotifyId(String notifyId) {
        Notify notify = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from mynotify where notifyId=?", new String[]{notifyId});

        if (cursor.moveToNext()) {
            notify = new Notify();

            notify.setId(cursor.getString(cursor.getColumnIndex("notifyId")));

            notify.setGid(cursor.getString(cursor.getColumnIndex("gid")));
            notify.setGname(cursor.getString(cursor.getColumnIndex("gname")));
            notify.setGavatar(cursor.getString(cursor.getColumnIndex("gavatar")));

            notify.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            notify.setName(cursor.getString(cursor.getColumnIndex("name")));
            notify.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));

            notify.setPost(cursor.getString(cursor.getColumnIndex("post")));

            notify.setType(NotifyType.getMessageType(cursor.getInt(cursor.getColumnIndex("type"))));
            notify.setState(cursor.getString(cursor.getColumnIndex("state")));
            notify.setDate(cursor.getLong(cursor.getColumnIndex("date")));
            notify.setGroupNotify(cursor.getInt(cursor.getColumnIndex("isGroupNotify")) == 1);


        }
        return notify;
    }

    /**
     * Group notifications are those stored with isGroupNotify 1, listed newest row first. Returns
     * null when there are none.
     */
    public ArrayList<Notify> getNotifyAllGroupType() {
        Notify notify = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from mynotify where isGroupNotify=? order by id desc", new String[]{"1"});
        ArrayList<Notify> atl = null;
        if (cursor.moveToFirst()) {
            atl = new ArrayList<>();
            do {
                notify = new Notify();
                notify.setId(cursor.getString(cursor.getColumnIndex("notifyId")));
                notify.setGid(cursor.getString(cursor.getColumnIndex("gid")));
                notify.setGname(cursor.getString(cursor.getColumnIndex("gname")));
                notify.setGavatar(cursor.getString(cursor.getColumnIndex("gavatar")));
                notify.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                notify.setName(cursor.getString(cursor.getColumnIndex("name")));
                notify.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                notify.setPost(cursor.getString(cursor.getColumnIndex("post")));
                notify.setType(NotifyType.getMessageType(cursor.getInt(cursor.getColumnIndex("type"))));
                notify.setState(cursor.getString(cursor.getColumnIndex("state")));
                notify.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                notify.setGroupNotify(cursor.getInt(cursor.getColumnIndex("isGroupNotify")) == 1);
                atl.add(notify);


            } while (cursor.moveToNext());
        }
        return atl;
    }

    /**
     * Personal notifications are those stored with isGroupNotify 0, listed newest row first.
     * Returns null when there are none.
     */
    public ArrayList<Notify> getNotifyAllPersonalType() {
        Notify notify = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from mynotify where isGroupNotify=? order by id desc", new String[]{"0"});
        ArrayList<Notify> atl = null;
        if (cursor.moveToFirst()) {
            atl = new ArrayList<>();
            do {
                notify = new Notify();
                notify.setId(cursor.getString(cursor.getColumnIndex("notifyId")));
                notify.setGid(cursor.getString(cursor.getColumnIndex("gid")));
                notify.setGname(cursor.getString(cursor.getColumnIndex("gname")));
                notify.setGavatar(cursor.getString(cursor.getColumnIndex("gavatar")));
                notify.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                notify.setName(cursor.getString(cursor.getColumnIndex("name")));
                notify.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                notify.setPost(cursor.getString(cursor.getColumnIndex("post")));
                notify.setType(NotifyType.getMessageType(cursor.getInt(cursor.getColumnIndex("type"))));
                notify.setState(cursor.getString(cursor.getColumnIndex("state")));
                notify.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                notify.setGroupNotify(cursor.getInt(cursor.getColumnIndex("isGroupNotify")) == 1);
                atl.add(notify);


            } while (cursor.moveToNext());
        }
        return atl;
    }

    public void updateNotifyState(String notifyId, String state) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update mynotify set state=? where notifyId=?", new Object[]{state, notifyId});

        }
    }

    public void deleteNotifyByNotifyId(String notifyId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("delete from mynotify where notifyId=?", new Object[]{notifyId});

        }
    }

    /**
     * Reads region data from the public database; returns null when the table is empty.
     */
    public ArrayList<Area.Province> getProvinceList() {
        ArrayList<Area.Province> atl = null;
        SQLiteDatabase database = dbOpenHelper_public.getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from province", null);

        if (cursor.moveToFirst()) {
            atl = new ArrayList<>();
            do {
                Area.Province province = new Area.Province();
                province.setId(cursor.getString(cursor.getColumnIndex("id")));
                province.setProvinceID(cursor.getString(cursor.getColumnIndex("provinceID")));
                province.setProvince(cursor.getString(cursor.getColumnIndex("province")));
                atl.add(province);


            } while (cursor.moveToNext());
        }
        return atl;
    }

    /**
     * Cities are linked to their province through the father column. Returns null when none match.
     */
    public ArrayList<Area> getAreaByProvinceId(String provinceID) {
        ArrayList<Area> atl = null;
        SQLiteDatabase database = dbOpenHelper_public.getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from area where father=?", new String[]{provinceID});

        if (cursor.moveToFirst()) {
            atl = new ArrayList<>();
            do {
                Area area = new Area();
                area.setId(cursor.getString(cursor.getColumnIndex("id")));
                area.setCityID(cursor.getString(cursor.getColumnIndex("cityID")));
                area.setCity(cursor.getString(cursor.getColumnIndex("city")));
                area.setFather(cursor.getString(cursor.getColumnIndex("father")));
                atl.add(area);


            } while (cursor.moveToNext());
        }
        return atl;
    }

    /**
     * The keyword is wrapped in % with no escaping, and a null keyword searches for the text
     * "null". Always returns a list, possibly empty.
     */
    public ArrayList<Group> getSearchMyGroupList(String keyword) {
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();
        ArrayList<Group> groupList = new ArrayList<>();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from mychatgroup where  name like ? ", new String[]{"%" + keyword + "%"});
            if (cursor.moveToFirst()) {
                do {
                    Group conferenceGroup = new Group();
                    conferenceGroup.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                    conferenceGroup.setHeadsmallImageUrl(cursor.getString(cursor.getColumnIndex("headsmallImageUrl")));
                    conferenceGroup.setHeadlargerImageUrl(cursor.getString(cursor.getColumnIndex("headlargerImageUrl")));
                    conferenceGroup.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
                    conferenceGroup.setName(cursor.getString(cursor.getColumnIndex("name")));
                    conferenceGroup.setState(cursor.getInt(cursor.getColumnIndex("status")));
                    conferenceGroup.setGroupType(cursor.getString(cursor.getColumnIndex("groupType")));
                    XmppUser user = new XmppUser();
                    user.setUid(cursor.getString(cursor.getColumnIndex("harmastId")));
                    user.setNick(cursor.getString(cursor.getColumnIndex("harmastName")));
                    conferenceGroup.setLeader(user);
                    conferenceGroup.setMyGroup(true);

                    groupList.add(conferenceGroup);
                } while (cursor.moveToNext());

            }
        }


        return groupList;
    }


    /**
     * 设置离线时群组的离线消息数量
     */
    public void setGroupOffLineNumble(SimpleMessage sm) {
        // The count is added, not assigned: stored 3 plus sm 5 gives 8, and calling twice with 5
        // adds 10. The row is matched on groupId using sm.getId(), so the caller must put the
        // group id in the SimpleMessage id.
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();

        if (database != null) {
            database.execSQL("update simpleMessage  set  notReadNumble=notReadNumble+? where groupId=?", new Object[]{sm.getNotReadNumble(), sm.getId()});

        }
    }

    /**
     * This removes the group's conversation entry; its groupMessage rows are kept.
     */
    public void deleteSMessageByGroupId(String groupId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("delete from simpleMessage  where groupId=?", new String[]{groupId});

        }
    }
    /**
     * This removes the private conversation entry; its chat_message rows are kept.
     */
    public void deleteSMessageByUserId(String userId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("delete from simpleMessage  where userId=?", new String[]{userId});

        }
    }
    /**
     * This hard-deletes the whole conversation in both directions, including soft-deleted rows.
     */
    public void deleteChatByUserId(String userId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("delete from chat_message  where (fromuser=? or touser=?)", new String[]{userId,userId});

        }
    }


    /**
     * This matches only the uid column, not fromuser or touser.
     */
    public void deleteChatMessageByUserId(String userId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("delete from chat_message  where uid=?", new String[]{userId});

        }
    }

    public void deleteGroupMessageByGroupId(String groupId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("delete from groupMessage  where groupId=?", new String[]{groupId});

        }
    }
    /**
     * This is a hard delete of the revoked group message, guarded against a blank id like
     * deleteChatMessageByRevokeId.
     */
    public void deleteGroupByRevokeId(String revokeMsgId) {
        if(!TextUtils.isEmpty(revokeMsgId)){
            SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
            if (database != null) {
                database.execSQL("delete from groupMessage where msgIdForRevoke=? ", new Object[]{revokeMsgId});

            }
        }
    }

    public void deleteNotifyByGroupId(String groupId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("delete from mynotify  where gid=?", new String[]{groupId});

        }
    }
    public void deleteNotifyByUserId(String userId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("delete from mynotify  where uid=?", new String[]{userId});

        }
    }


    /**
     * This is a soft delete: the row stays but is hidden from reads that filter on isdelete=0.
     */
    public void deleteGroupMessageByGroupMessageId(String GroupMessageId) {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update groupMessage set isdelete=1 where gMessageId=?", new String[]{GroupMessageId});

        }
    }
    /**
     * Returns 0 for a null item and -1 when no database is available. Otherwise it returns the
     * insert result, which SQLiteDatabase reports as -1 on failure.
     */
    public long insertSystemMessage(SystemMessage item) {
        long reslut = 0;
        if (item == null){
            return reslut;
        }

        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("msgid", item.getId());
            values.put("fromuser", item.getFromuser());
            values.put("touser", item.getTouser());
            values.put("title", item.getTitle());
            values.put("body", item.getBody());
            if(item.getMsgType()!=null){
                // The type is stored as the enum constant's name. getSystemMessage parses it back
                // with valueOf, so renaming a constant makes stored rows throw
                // IllegalArgumentException on read.
                values.put("type",item.getMsgType().name());
            }
            // value is written only when non-empty; otherwise the column keeps its table default.
            if(!TextUtils.isEmpty(item.getValue())){
                values.put("value",item.getValue());
            }
            values.put("datetime", item.getDatetime());
            values.put("isread", item.getIsread());
            // The summary row is updated before the insert, so it changes even if the insert below
            // fails.
            saveLastChatMessageBySystemMessage(item);
            reslut =database.insert("system_message", null, values);
        } else {
            reslut = -1;
        }
        return reslut;
    }

    /**
     * Returns the newest 30 notices by datetime, or null when there are none.
     */
    public ArrayList<SystemMessage> getSystemMessage() {
        ArrayList<SystemMessage> atl = null;
        SQLiteDatabase database = dbOpenHelper_user.getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from system_message order by datetime desc limit 30", null);
        if (cursor.moveToFirst()) {
            atl = new ArrayList<>();
            do {
                SystemMessage systemMessage = new SystemMessage();
                // The id comes from the row id column, not from msgid.
                // setChatMessageIsReadBySystemMessage matches on this row id, so pass it objects
                // read back from here.
                systemMessage.setId(cursor.getString(cursor.getColumnIndex("id")));
                systemMessage.setFromuser(cursor.getString(cursor.getColumnIndex("fromuser")));
                systemMessage.setTouser(cursor.getString(cursor.getColumnIndex("touser")));
                systemMessage.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                systemMessage.setBody(cursor.getString(cursor.getColumnIndex("body")));
                systemMessage.setValue(cursor.getString(cursor.getColumnIndex("value")));
                systemMessage.setDatetime(cursor.getLong(cursor.getColumnIndex("datetime")));
                systemMessage.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
                String typeString=cursor.getString(cursor.getColumnIndex("type"));
                if(!TextUtils.isEmpty(typeString)){
                    // The stored name is upper-cased before valueOf. A name that matches no
                    // constant throws.
                    systemMessage.setMsgType(SystemMessage.SystemMsgType.valueOf(typeString.toUpperCase()));
                }
                atl.add(systemMessage);


            } while (cursor.moveToNext());
        }
        return atl;
    }

    /**
     * Clears only the shared notice counter; system_message rows keep their isread values.
     */
    public void setChatMessageIsReadBySystemMessage() {
        SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
        if (database != null) {
            database.execSQL("update simpleMessage set notReadNumble=0 where type=?", new String[]{""+SimpleMessageType.getTypeInt(SimpleMessageType.NOTICEMESSAGE)});
        }
    }

    /**
     * Marks one notice read and lowers the shared notice counter by one, never below zero: 3
     * becomes 2, and 0 stays 0. The read and the write are separate statements.
     */
    public void setChatMessageIsReadBySystemMessage(SystemMessage msg) {
       if(msg!=null){
           SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
           if (database != null) {
               database.execSQL("update system_message set isread=1 where id=?", new String[]{msg.getId()});
               Cursor cursor = database.rawQuery("select * from simpleMessage where type=?  ", new String[]{""+SimpleMessageType.getTypeInt(SimpleMessageType.NOTICEMESSAGE)});
               if (cursor.moveToNext()) {
                    int num=cursor.getInt(cursor.getColumnIndex("notReadNumble"));
                   if(num>0){
                       database.execSQL("update simpleMessage set notReadNumble=?  where type=? ", new Object[]{num-1,SimpleMessageType.getTypeInt(SimpleMessageType.NOTICEMESSAGE)});
                   }
               }

           }
       }
    }
    /**
     * All system notices share a single simpleMessage row, found by type NOTICEMESSAGE. Notices
     * older than the stored time are ignored. A read notice resets the counter to 0 and an unread
     * one adds 1.
     */
    public void saveLastChatMessageBySystemMessage(SystemMessage msg) {
        if(msg!=null){
            SQLiteDatabase database = dbOpenHelper_user.getWritableDatabase();
            if (database != null) {
                if (msg != null) {
                    Cursor cursor = database.rawQuery("select * from simpleMessage where type=?  ", new String[]{""+SimpleMessageType.getTypeInt(SimpleMessageType.NOTICEMESSAGE)});
                    if (cursor.moveToNext()) {
                        long oldtime=cursor.getLong(cursor.getColumnIndex("dateTimelong"));
                        if(msg.getDatetime()>=oldtime){
                            if(msg.getIsread()==1){
                                database.execSQL("update simpleMessage " +
                                                "set messageId=?," +
                                                "message=?," +
                                                "dateTimelong=?," +
                                                "modifytime=?," +
                                                "notReadNumble=0 " +
                                                " where type=? ",
                                        new Object[]{msg.getId(), msg.getBody(), msg.getDatetime(), msg.getDatetime(),SimpleMessageType.getTypeInt(SimpleMessageType.NOTICEMESSAGE)});

                            }else{
                                database.execSQL("update simpleMessage " +
                                                "set messageId=?," +
                                                "message=?," +
                                                "dateTimelong=?," +
                                                "modifytime=?," +
                                                "notReadNumble=notReadNumble+1 " +
                                                " where type=? ",
                                        new Object[]{msg.getId(), msg.getBody(), msg.getDatetime(), msg.getDatetime(),SimpleMessageType.getTypeInt(SimpleMessageType.NOTICEMESSAGE)});
                            }
                        }
                    } else {
                        // The first notice row always starts with an unread count of 1, whatever
                        // the notice's isread value.
                        ContentValues values = new ContentValues();
                        values.put("modifytime", msg.getDatetime());
                        values.put("type", SimpleMessageType.getTypeInt(SimpleMessageType.NOTICEMESSAGE) );

                        values.put("messageId", msg.getId());
                        values.put("message", msg.getBody());
                        values.put("dateTimelong", msg.getDatetime());
                        values.put("notReadNumble", 1);

                        database.insert("simpleMessage", null, values);


                    }

                }
            }
        }

    }


}
