/*
 * Carries one XmppEvent from the protocol thread to listeners as a single object. The event type
 * is fixed at construction, and every payload field starts null, being set only for the events
 * that carry it. A listener reads the payload fields that belong to the event's type and must
 * expect the others to be null. jid and pwd have setters only, so they are stored here but cannot
 * be read back through this class.
 */
package com.garmenia.xmpp.pojo;

import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppEvent;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Message;

/**
 * One xmpp event passed from the protocol thread to the listeners: its type and whatever data that
 * event carries.
 */
public class LocalData {

    private XmppEvent type;
    private String errorMessage;
    /**
     * New and last connection states are separate fields with no check that both were set, so
     * either may be null when read.
     */
    private XmppConnectionState newConnectionState;
    private XmppConnectionState lastConnectionState;
    private Message message;
    private GroupMessage gmsg;
    private IQ iq;
    private SystemMessage systemMessage;
    private String jid;
    private String pwd;

    /**
     * No setter exists for the type, so one LocalData always describes exactly one event.
     */
    public LocalData(XmppEvent type) {
        this.type = type;
    }

    public XmppEvent getType() {
        return type;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public XmppConnectionState getNewConnectionState() {
        return newConnectionState;
    }

    public void setNewConnectionState(XmppConnectionState newConnectionState) {
        this.newConnectionState = newConnectionState;
    }

    public XmppConnectionState getLastConnectionState() {
        return lastConnectionState;
    }

    public void setLastConnectionState(XmppConnectionState lastConnectionState) {
        this.lastConnectionState = lastConnectionState;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public GroupMessage getGmsg() {
        return gmsg;
    }

    public void setGmsg(GroupMessage gmsg) {
        this.gmsg = gmsg;
    }

    public IQ getIq() {
        return iq;
    }

    public void setIq(IQ iq) {
        this.iq = iq;
    }

    public SystemMessage getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(SystemMessage systemMessage) {
        this.systemMessage = systemMessage;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
