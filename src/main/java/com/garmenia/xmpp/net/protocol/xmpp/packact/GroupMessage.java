/*
 * Holds one group chat message as a serializable bean: group and sender identifiers, text, media
 * links, voice length, timestamps, send and read flags, error fields, and revoke or group-change
 * data. Apart from the message id, every field is plain storage that the constructor or setters
 * fill. Each instance gets a 10-character random id at creation from its own time-seeded Random.
 * If that id is later cleared to null, getGMessageId builds a new one from 7 random characters and
 * a counter shared by all instances. getFromUserBean never returns null.
 */
package com.garmenia.xmpp.net.protocol.xmpp.packact;

import com.garmenia.xmpp.bean.XmppUser;

import java.io.Serializable;
import java.util.Random;

/**
 * Because it implements Serializable, the Random and the character table are written out along
 * with the message data, while the static msgNum counter is not.
 */
public class GroupMessage implements Serializable {
    /**
     * Fixed stream version; if it changes, previously serialized messages fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -6459706112314253981L;

    private String gid;// 用户的ID，不一定是jid中的用户名
    private String GroupId;
    private String gameid;
    private String gcb_userid;
    private String gcb_newName;
    private String gcb_newAvater;
    private String uid;// 消息生成点的用户ID
    private String name;// 消息生成点的用户名称
    private String erroCode;
    private String erroMsg;
    private String msgIdForRevoke;//被撤回消息的id

    public String getMsgIdForRevoke() {
        return msgIdForRevoke;
    }

    public void setMsgIdForRevoke(String msgIdForRevoke) {
        this.msgIdForRevoke = msgIdForRevoke;
    }

    public boolean isIsnet() {
        return isnet;
    }

    public void setIsnet(boolean isnet) {
        this.isnet = isnet;
    }

    private String avatar;// 消息生成点的用户头像，可能为空
    private String Msg_text;// 消息的文本
    private String Link_image;// 消息的大图链接，可能为空
    private String Link_smallimage;// 消息的小图链接，可能为空
    private String Link_voice;// 消息的语音链接，可能为空
    private String Link_video;// 消息的视频链接

    public String getLink_video() {
        return Link_video;
    }

    public void setLink_video(String link_video) {
        Link_video = link_video;
    }

    public String getGcb_newAvater() {
        return gcb_newAvater;
    }

    public void setGcb_newAvater(String gcb_newAvater) {
        this.gcb_newAvater = gcb_newAvater;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean readed) {
        isReaded = readed;
    }

    private long msg_Date;// 消息产生时间13位
    private boolean isSendSuccess;// 消息发送评论成功，如果服务器返回了消息返回的协议，则可以设置这个值，可能为空
    private boolean isnet;//是否是漫游消息
    private String filePath;//消息需要发送的文件路径

    /**
     * Shared by every instance, starts at 0 in each run, and is advanced only by getGMessageId
     * when it has to build a fresh id; setMsgNum can replace it.
     */
    private static long msgNum;
    /**
     * Character table read by randomString; the digits appear twice, so any given digit is picked
     * about twice as often as any given letter.
     */
    private char[] numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz"
            + "0123456789"
            + "ABCDEFGHIJKLMNOPQRSTUVWXYZ")
            .toCharArray();
    /**
     * Seeded with the creation time. It and numbersAndLetters must be declared before GMessageId
     * because instance field initializers run in declaration order and randomString reads both;
     * placed later, they would still be null and the id initializer would throw
     * NullPointerException.
     */
    private Random random = new Random(System.currentTimeMillis());
    // 必须在numbersAndLetters和random之后初始化
    private String GMessageId = randomString(10);// 消息的ID

    // 不属于构造函数，只是方便IM来区分消息的类别
    private MessageType msgType;

    private String String2ImageCode;
    private int voice_len;// 语音的长度
    private int id;
    private XmppUser fromUserBean;

    private String oldGroupId;
    private String newGroupId;
    private String Oldid;
    private boolean isSendMessage;
    private boolean isReaded;
    private String fromuser;
    private String touser;

    private int time;

    public boolean isSendMessage() {
        return isSendMessage;
    }

    public void setSendMessage(boolean sendMessage) {
        isSendMessage = sendMessage;
    }

    /**
     * Leaves every field at its default except the random id, which the field initializers have
     * already assigned.
     */
    public GroupMessage() {
    }

    /**
     * Sets the content and sender fields; uid, name, avatar, Link_smallimage, the error fields and
     * the group-change fields stay null until their setters are called. isnet goes through
     * setIsnet, which is the same as a direct assignment.
     */
    public GroupMessage(String gid, String groupId, String msg_text,
                        String link_image, String link_voice, String link_video,
                        String string2ImageCode, int voice_len,
                        long msg_Date, MessageType msgType, XmppUser fromUserBean, String filePath, boolean isSendMessage, boolean isnet) {
        super();
        this.gid = gid;
        GroupId = groupId;
        Msg_text = msg_text;
        Link_image = link_image;
        Link_voice = link_voice;
        Link_video = link_video;
        String2ImageCode = string2ImageCode;
        this.voice_len = voice_len;
        this.msg_Date = msg_Date;
        this.msgType = msgType;
        this.fromUserBean = fromUserBean;
        this.filePath = filePath;
        this.isSendMessage = isSendMessage;
        setIsnet(isnet);
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Returns the stored id if there is one, which is always the case unless setGMessageId(null)
     * cleared it; only then is a new id built and stored, so later calls return the same value.
     */
    public String getGMessageId() {
        if (GMessageId != null) {
            return GMessageId;
        }
        // Example: with msgNum at 4 the result is seven random characters followed by -4, and the
        // shared counter moves to 5 for the next instance that needs an id.
        GMessageId = randomString(7) + "-" + (msgNum++);
        return GMessageId;
    }

    public void setGMessageId(String gMessageId) {
        GMessageId = gMessageId;
    }

    public String getMsg_text() {
        return Msg_text;
    }

    public void setMsg_text(String msg_text) {
        Msg_text = msg_text;
    }

    public String getLink_image() {
        return Link_image;
    }

    public void setLink_image(String link_image) {
        Link_image = link_image;
    }

    public String getLink_voice() {
        return Link_voice;
    }

    public void setLink_voice(String link_voice) {
        Link_voice = link_voice;
    }

    public String getString2ImageCode() {
        return String2ImageCode;
    }

    public String getLink_smallimage() {
        return Link_smallimage;
    }

    public void setLink_smallimage(String link_smallimage) {
        Link_smallimage = link_smallimage;
    }

    public MessageType getMsgType() {
        return msgType;
    }

    public void setMsgType(MessageType msgType) {
        this.msgType = msgType;
    }

    public void setString2ImageCode(String string2ImageCode) {
        String2ImageCode = string2ImageCode;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getVoice_len() {
        return voice_len;
    }

    public void setVoice_len(int voice_len) {
        this.voice_len = voice_len;
    }

    public boolean isSendSuccess() {
        return isSendSuccess;
    }

    public void setSendSuccess(boolean isSendSuccess) {
        this.isSendSuccess = isSendSuccess;
    }

    public String getErroCode() {
        return erroCode;
    }

    public void setErroCode(String erroCode) {
        this.erroCode = erroCode;
    }

    public String getErroMsg() {
        return erroMsg;
    }

    public void setErroMsg(String erroMsg) {
        this.erroMsg = erroMsg;
    }

    public long getMsg_Date() {
        return msg_Date;
    }

    public void setMsg_Date(long msg_Date) {
        this.msg_Date = msg_Date;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Returns null for a length below 1; otherwise each position is an independent pick from
     * numbersAndLetters, so randomString(10) yields a 10-character string.
     */
    private String randomString(int lenth) {
        if (lenth < 1) {
            return null;
        }
        char[] randBuffer = new char[lenth];
        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = numbersAndLetters[random.nextInt(71)];
        }
        return new String(randBuffer);
    }

    public String getFromuser() {
        return fromuser;
    }

    public void setFromuser(String fromuser) {
        this.fromuser = fromuser;
    }

    public String getTouser() {
        return touser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    /**
     * When no user is stored, a new empty XmppUser is returned each time without being saved, so
     * changes made to that object are not kept on the message.
     */
    public XmppUser getFromUserBean() {
        return fromUserBean == null ? new XmppUser() : fromUserBean;
    }

    public void setFromUserBean(XmppUser fromUserBean) {
        this.fromUserBean = fromUserBean;
    }

    public static long getMsgNum() {
        return msgNum;
    }

    /**
     * Replacing the counter changes the numeric suffix of every id that any instance builds
     * afterwards through getGMessageId.
     */
    public static void setMsgNum(long msgNum) {
        GroupMessage.msgNum = msgNum;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getOldid() {
        return Oldid;
    }

    public void setOldid(String oldid) {
        Oldid = oldid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOldGroupId() {
        return oldGroupId;
    }

    public void setOldGroupId(String oldGroupId) {
        this.oldGroupId = oldGroupId;
    }

    public String getNewGroupId() {
        return newGroupId;
    }

    public void setNewGroupId(String newGroupId) {
        this.newGroupId = newGroupId;
    }

    public String getGcb_newName() {
        return gcb_newName;
    }

    public void setGcb_newName(String gcb_newName) {
        this.gcb_newName = gcb_newName;
    }

    public String getGcb_userid() {
        return gcb_userid;
    }

    public void setGcb_userid(String gcb_userid) {
        this.gcb_userid = gcb_userid;
    }
}
