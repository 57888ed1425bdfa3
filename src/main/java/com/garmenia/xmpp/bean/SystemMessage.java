/*
 * Serializable record of one system message between two users: ids, title, body, optional value,
 * datetime, a read flag and a SystemMsgType category. All members are plain get and set with no
 * validation, so nothing is derived here. The category enum is nested, so callers name it as
 * SystemMessage.SystemMsgType.
 */
package com.garmenia.xmpp.bean;

import java.io.Serializable;

/**
 * 系统消息 (message type='system'): title, body, an optional value and the time in milliseconds.
 */
public class SystemMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Category of the message; OTHER is the constant left for kinds that match none of the named
     * ones.
     */
    public enum SystemMsgType {
        SHOW, USERWORK, LIKE, WALLET, QUESTION, OTHER
    }

    private String id;
    private String fromuser;
    private String touser;
    private String title;
    private String body;
    private String value;
    private long datetime;
    /**
     * Stored as an int rather than a boolean, and 0 until setIsread is called.
     */
    private int isread;
    /**
     * Null until setMsgType is called; the constructor does not default it to OTHER.
     */
    private SystemMsgType msgType;

    /**
     * Leaves every field at its default, so the message is built entirely through setters.
     */
    public SystemMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public SystemMsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(SystemMsgType msgType) {
        this.msgType = msgType;
    }
}
