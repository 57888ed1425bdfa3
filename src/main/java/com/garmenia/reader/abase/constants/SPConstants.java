/*
 * Preference key names shared by every read and write of saved settings, so a value stored under
 * one constant is found only by code that uses the same string. MyApplication also uses several of
 * these strings as literals, so their values must not change.
 */
package com.garmenia.reader.abase.constants;

/**
 * 保存值主键
 *
 */
public class SPConstants {

    /**
     * USERNANE holds "username", the key under which setUserBean saves the user's phone number.
     */
    public final static String USERNANE = "username";
    public final static String PASSWORD= "password";
    public final static String ISLOGINED = "islogined";
    public final static String NAME = "t_name";
    public final static String VCARD = "vcard";//个人信息
    public final static String TOKEN = "token";
    public final static String UID = "uid";
    public final static String SIGNATURE = "signature";
    public final static String NICKNAME = "nickname";
    public final static String SEX = "user_sex";
    public final static String SHARE_SETTINGS = "share_setting";// 设置是否分享
    public final static String HOTLINE_SETTING = "hotline_setting";// 设置是否热线
    public final static String GUIDE_SETTING = "guide_setting";// 设置是否导游
    public final static String NOT_READ_MSG = "not_read_msg";// 未读信息
    public static final String CHAT_FONT_SIZE = "chat_font_size";// 聊天字体大小
    public static final String OPEN_NOTIFY = "open_notify";
    public final static String LATITUDE = "latitude";
    public final static String LONGITUDE = "longitude";
    /**
     * If this string changes, the app finds no stored value under the new key, so every install
     * reads as a first run again.
     */
    public static final String IS_FIRST = "first_in_12";
    public static final String RED_FRIEND = "red_friend";
    public static final String REQ_NOTIFY = "req_notify_num";
    /**
     * 头像
     */
    public static final String SMALL_AVATAR = "small_avatar";
    public static final String LARGE_AVATAR = "large_avatar";
    public static final String STAFF = "user_staff";// 是否员工
    public static final String AGENT = "user_agent";// 是否代理

    /**
     * 保存三方登录时的账号信息
     */
    public static final String UNIONID = "unionid";
}
