/*
 * Mutable single-chat message: sender and receiver jids, a MessageType, text and media fields
 * (inline base64 image, image, thumbnail, voice and video links, duration), sender details and a
 * revoke id. Two getters fill their field lazily: getMsgId draws an 8-character id from
 * PackactIdGenerator, and getDate stamps the current time. After that both values stay fixed
 * unless a setter replaces them, and setting null brings the lazy default back. toString reads the
 * fields directly, so it shows msgId and date as null until their getters have run.
 */
package com.garmenia.xmpp.net.protocol.xmpp.packact;

import com.garmenia.xmpp.net.protocol.xmpp.util.PackactIdGenerator;

import java.util.Date;

/**
 * 单聊消息包. The stanza id is created on the first getMsgId call and kept; the date defaults to
 * the time it is first asked for.
 */
public class Message {
    // 消息从哪里来
    private String from;
    // 消息到达哪里
    private String to;
    // 消息id
    private String msgId;
    // 消息的类型
    private MessageType type;
    private String body;
    // base64 图片数据
    private String bob;
    private String imageUrl;
    private String smallpicture;
    private String voiceUrl;
    private String videoUrl;
    // 语音时长(秒)
    private int duration;
    private String fromNick;
    // 撤回用的消息id (messageid)
    private String msgIdForRevoke;
    private String uid;
    private String name;
    private String avatar;
    private Date date;
    private String userShowId;

    public Message() {
    }

    /**
     * Sets only the two addresses; type, body, ids and media fields stay null until set.
     */
    public Message(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        // The first call fixes the id, and later calls return the same 8 characters. With 62
        // symbols there are 62^8, about 2.2e14, possible ids; they are random, not sequential, so
        // they carry no ordering.
        if (msgId == null) {
            msgId = PackactIdGenerator.getPackactIdGenerator().getPackactId(8);
        }
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBob() {
        return bob;
    }

    public void setBob(String bob) {
        this.bob = bob;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSmallpicture() {
        return smallpicture;
    }

    public void setSmallpicture(String smallpicture) {
        this.smallpicture = smallpicture;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getMsgIdForRevoke() {
        return msgIdForRevoke;
    }

    public void setMsgIdForRevoke(String msgIdForRevoke) {
        this.msgIdForRevoke = msgIdForRevoke;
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

    public Date getDate() {
        // The time is taken on first read, not at construction: a Message built at t0 and first
        // read at t1 reports t1.
        if (date == null) {
            date = new Date();
        }
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * userShowId has no getter; toString is the only place it is read.
     */
    public void setUserShowId(String userShowId) {
        this.userShowId = userShowId;
    }

    @Override
    public String toString() {
        // bob, smallpicture and avatar are left out, so a large base64 image does not inflate this
        // string.
        return "Message [from=" + from + ", to=" + to + ", msgId=" + msgId + ", type=" + type
                + ", body=" + body + ", imageUrl=" + imageUrl + ", voiceUrl=" + voiceUrl
                + ", videoUrl=" + videoUrl + ", duration=" + duration + ", fromNick=" + fromNick
                + ", msgIdForRevoke=" + msgIdForRevoke + ", uid=" + uid + ", name=" + name
                + ", userShowId=" + userShowId + ", date=" + date + "]";
    }
}
