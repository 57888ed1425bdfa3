/*
 * Serializable holder for a plaza notice's type string, message text and request id; reqid has a
 * setter but no getter.
 */
package com.garmenia.xmpp.bean;

import java.io.Serializable;

/**
 * 广场通知 (message type notify/live/...): its type (e.g. req_notify), text and request id.
 */
public class PlazanotifyBean implements Serializable {

    /**
     * Fixed at 1, so serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String type;
    private String msg;
    private String reqid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }
}
