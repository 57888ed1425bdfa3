/*
 * Stand-in for the ShareSDK sign-in and share service: the name of the WeChat platform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
