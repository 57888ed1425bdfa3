/*
 * Represents one IQ packet as a mutable bean: type, from, to, id, a namespace and optional
 * payloads (a group, a notify, a string map and a list of SimpleMessage), all null until set. The
 * no-argument constructor fills from with the current user name from the XmppMSGManager singleton
 * plus @ai, while the other constructors take from and to directly. getId creates an id lazily on
 * first read and keeps it, so repeated reads agree.
 */
package com.garmenia.xmpp.net.protocol.xmpp.packact;

import com.garmenia.xmpp.bean.Group;
import com.garmenia.xmpp.bean.Notify;
import com.garmenia.xmpp.bean.SimpleMessage;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class IQ {
    /**
     * Shared by all IQ instances and separate from GroupMessage's counter; it advances only when
     * getId has to create an id.
     */
    private static long msgNum;
    // 消息的类型
    private IQType type;
    // 消息从哪里来
    private String from;
    // 消息到达哪里
    private String to;
    // 消息id
    private String id;
    // 子命名空间
    private String ns;
    //add 用做iq添加
    private Group group;

    public Notify getNotify() {
        return notify;
    }

    public void setNotify(Notify notify) {
        this.notify = notify;
    }

    private Notify notify;

    private HashMap<String, String> map;
    private ArrayList<SimpleMessage> smList;
    private Random random;
    private char[] numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz"
            + "0123456789"
            + "ABCDEFGHIJKLMNOPQRSTUVWXYZ")
            .toCharArray();

    /**
     * If getXmppData() returns null, from stays null; with a username of u100 it becomes u100@ai.
     */
    public IQ() {
        if (XmppMSGManager.getInstence().getXmppData() != null)
            from = XmppMSGManager.getInstence().getXmppData().getUsername()
                    + "@ai";
        // Each constructor seeds its own Random with the current millisecond, so IQs created
        // within the same millisecond produce the same random characters, and only the counter
        // suffix keeps their generated ids apart.
        random = new Random(System.currentTimeMillis());
    }

    public IQ(String from, String to) {
        super();
        this.from = from;
        this.to = to;
        random = new Random(System.currentTimeMillis());
    }

    public IQ(String from, String to, String id) {
        super();
        this.from = from;
        this.to = to;
        this.id = id;
        random = new Random(System.currentTimeMillis());
    }

    public void setType(IQType type) {
        this.type = type;
    }

    public IQType getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * An id supplied through the constructor or setId is returned unchanged; otherwise one is
     * built once, for example seven random characters plus -0 for the first generated id, and then
     * stored.
     */
    public String getId() {
        if (id != null)
            return id;
        id = randomString(7) + "-" + (msgNum++);
        return id;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    /**
     * setNameSpace/getNameSpace and setNs/getNs all read and write the same ns field, so either
     * pair can be used.
     */
    public void setNameSpace(String ns) {
        this.ns = ns;
    }

    public String getNameSpace() {
        return ns;
    }

    public String getNs() {
        return ns;
    }

    public void setNs(String ns) {
        this.ns = ns;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * Same generator as in GroupMessage: null for lengths below 1, otherwise characters drawn at
     * random from numbersAndLetters.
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

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    public ArrayList<SimpleMessage> getSmList() {
        return smList;
    }

    public void setSmList(ArrayList<SimpleMessage> smList) {
        this.smList = smList;
    }
}
