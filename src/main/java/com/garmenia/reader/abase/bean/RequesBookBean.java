/*
 * One request row with getters only, set by reflection. status, flag and type are plain ints whose
 * meanings are in the field comments. Because 0 means agreed for status, 0 means someone asks for
 * my book for flag, and 0 means gift for type, a response that lacks these fields reads as those
 * cases, not as pending.
 */
package com.garmenia.reader.abase.bean;

/**
 * An exchange or gift request (books/rquest/get_list and send_list).
 */
public class RequesBookBean {
    private int req_id;
    /** the other party */
    private int fuid;
    private String user_name;
    private String small_avatar;
    private String datetime;
    private String message;
    /** -1 pending, 0 agreed, 1 rejected, 2 ignored, -2 cancelled */
    private int status;
    /** 0 someone asks for my book, 1 counter-offer to me */
    private int flag;
    /** 0 gift, 1 exchange */
    private int type;

    public int getReq_id() {
        return req_id;
    }

    public int getFuid() {
        return fuid;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getSmall_avatar() {
        return small_avatar;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public int getFlag() {
        return flag;
    }

    public int getType() {
        return type;
    }
}
