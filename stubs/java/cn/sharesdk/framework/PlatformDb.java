/*
 * Stand-in for the ShareSDK sign-in and share service: a platform's stored sign-in data. Sign-in
 * is not available here, so no one is ever signed in and there is no user id.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    public String getUserId() {
        return null;
    }
}
