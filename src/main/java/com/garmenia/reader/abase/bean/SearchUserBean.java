/*
 * A minimal user record of id, name and small avatar URL, getters only; user_id reads 0 when
 * absent.
 */
package com.garmenia.reader.abase.bean;

/**
 * A user hit of search/keyword.
 */
public class SearchUserBean {
    private int user_id;
    private String user_name;
    private String small_avatar;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getSmall_avatar() {
        return small_avatar;
    }
}
