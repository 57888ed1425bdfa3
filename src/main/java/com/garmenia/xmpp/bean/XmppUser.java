/*
 * Serializable profile of one chat user: uid, jid, nick and three avatar strings. The one-argument
 * constructor sets only jid, so uid and nick stay null until set. Nothing here derives uid from
 * jid or the reverse, so callers keep the two consistent themselves.
 */
package com.garmenia.xmpp.bean;

import java.io.Serializable;

/**
 * 聊天用户: uid, jid (uid@ai), nick and avatars.
 */
public class XmppUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String jid;
    private String nick;
    /**
     * avatar, small_avatar and large_avatar are independent; no getter falls back to another one
     * when its own value is null.
     */
    private String avatar;
    private String small_avatar;
    private String large_avatar;

    public XmppUser() {
    }

    public XmppUser(String jid) {
        this.jid = jid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSmall_avatar() {
        return small_avatar;
    }

    public void setSmall_avatar(String small_avatar) {
        this.small_avatar = small_avatar;
    }

    public String getLarge_avatar() {
        return large_avatar;
    }

    public void setLarge_avatar(String large_avatar) {
        this.large_avatar = large_avatar;
    }
}
