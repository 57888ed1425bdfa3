/*
 * Carries the gid, game id and integer status of one hongbaostatus notice; gid and gameid have
 * setters but no getters, so only status can be read back.
 */
package com.garmenia.xmpp.bean;

/**
 * 红包状态通知 (message type='hongbaostatus').
 */
public class HongBaoNotify {

    private String gid;
    private String gameid;
    private int status;

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
