/*
 * Stand-in for the ShareSDK sign-in and share service: the name of the QQ platform.
 */
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
