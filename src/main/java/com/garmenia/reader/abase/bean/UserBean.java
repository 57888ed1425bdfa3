/*
 * Adds account and profile fields on top of XmppUser. getByXmppUser copies the five chat fields
 * into a fresh bean, leaving the account fields null and isfriend 0. getJid derives a jid from the
 * uid when none is stored, so a bean built from a uid alone can still address a chat. The bean is
 * Serializable with a fixed serialVersionUID.
 */
package com.garmenia.reader.abase.bean;

import android.text.TextUtils;

import com.garmenia.xmpp.bean.XmppUser;

import java.io.Serializable;

/**
 * A user of the app: the logged-in account (uid, token...) or another user's profile.
 * uid, nick, avatars and jid live in XmppUser, so a UserBean can stand for a chat partner.
 */
public class UserBean extends XmppUser implements Serializable {
    /**
     * Fixed at 1, so compatible changes such as added fields do not by themselves make earlier
     * serialized beans unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String token;
    private String sex;
    private String signature;
    private String phone;
    /** kept locally only, never sent by the server */
    private String password;
    private String account;
    private String email;
    /** non-empty for a first QQ login: copy the QQ profile to ours; holds an int */
    private String flag;
    private int isfriend;

    /**
     * Builds a UserBean holding the chat fields of an XmppUser.
     */
    public static UserBean getByXmppUser(XmppUser xmppUser) {
        // Only the chat fields are copied; token, password and the rest stay null, so the result
        // is never a full account.
        UserBean userBean = new UserBean();
        userBean.setUid(xmppUser.getUid());
        userBean.setNick(xmppUser.getNick());
        userBean.setSmall_avatar(xmppUser.getSmall_avatar());
        userBean.setLarge_avatar(xmppUser.getLarge_avatar());
        // If xmppUser is itself a UserBean, this already receives a derived jid, because getJid is
        // overridden below.
        userBean.setJid(xmppUser.getJid());
        return userBean;
    }

    /**
     * The XMPP jid; a bean that only knows its uid gets uid@ai (the XMPP domain is "ai").
     */
    @Override
    public String getJid() {
        String jid = super.getJid();
        // Example: uid "42" with no stored jid gives "42@ai". With neither a jid nor a uid, the
        // stored value (null or empty) is returned as it is.
        if (TextUtils.isEmpty(jid) && !TextUtils.isEmpty(getUid())) {
            return getUid() + "@ai";
        }
        return jid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * There is no setter, so flag can only arrive through reflection or deserialization.
     */
    public String getFlag() {
        return flag;
    }

    public int getIsfriend() {
        return isfriend;
    }

    public void setIsfriend(int isfriend) {
        this.isfriend = isfriend;
    }
}
