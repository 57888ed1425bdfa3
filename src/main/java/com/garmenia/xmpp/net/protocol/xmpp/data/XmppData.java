/*
 * Holds the login parameters for one connection. Host, port (kept as a string), domain and
 * priority are fixed at construction, while username, token, jid and device info are set
 * afterwards. Password has a getter but no setter or constructor argument, so it stays null.
 * connectionMode is fixed at 1000 and has no setter.
 */
package com.garmenia.xmpp.net.protocol.xmpp.data;

/**
 * xmpp登录数据: server address, domain, user and device. The connection mode 1000 (the default)
 * makes XmppProtocol log in right after the socket is connected.
 */
public class XmppData {

    private String host;
    private String port;
    private String domain;
    /**
     * Stored by the constructor but has no getter, so it cannot be read back through this class.
     */
    private int priority;
    private String username;
    private String token;
    private String password;
    private String jid;
    /**
     * Null until setDevInfo is called; the constructor does not create a DeviceInfo.
     */
    private DeviceInfo devInfo;
    // 1000: 连接后立即登录
    private int connectionMode = 1000;

    public XmppData(String host, String port, String domain, int priority) {
        this.host = host;
        this.port = port;
        this.domain = domain;
        this.priority = priority;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getDomain() {
        return domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The login token sent in the auth element.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public DeviceInfo getDevInfo() {
        return devInfo;
    }

    public void setDevInfo(DeviceInfo devInfo) {
        this.devInfo = devInfo;
    }

    public int getConnectionMode() {
        return connectionMode;
    }
}
