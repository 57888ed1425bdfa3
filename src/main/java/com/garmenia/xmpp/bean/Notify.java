/*
 * Holds one friend or group notice as plain mutable fields: the group (gid, gname, gavatar), the
 * other user (uid, name, avatar, post), a state string, a body, a NotifyType and a long date.
 * Every field starts as null, 0 or false and is filled through setters, with no checks or derived
 * values.
 */
package com.garmenia.xmpp.bean;

import com.garmenia.xmpp.net.protocol.xmpp.packact.NotifyType;

/**
 * 好友/群通知 (message type sns / groupnotify), stored in the mynotify table.
 */
public class Notify {

    private String id;
    private String gid;
    private String gname;
    private String gavatar;
    private String uid;
    private String name;
    private String avatar;
    private String post;
    private String state;
    private String body;
    /**
     * Null until setType is called, so check for null before switching on it.
     */
    private NotifyType type;
    private long date;
    /**
     * Kept apart from type and false by default, so a notice counts as non-group unless
     * setGroupNotify(true) is called as well as setType.
     */
    private boolean groupNotify;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getGavatar() {
        return gavatar;
    }

    public void setGavatar(String gavatar) {
        this.gavatar = gavatar;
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

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Write-only: there is no getter, so a body stored here cannot be read back through this
     * class.
     */
    public void setBody(String body) {
        this.body = body;
    }

    public NotifyType getType() {
        return type;
    }

    public void setType(NotifyType type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isGroupNotify() {
        return groupNotify;
    }

    public void setGroupNotify(boolean groupNotify) {
        this.groupNotify = groupNotify;
    }
}
