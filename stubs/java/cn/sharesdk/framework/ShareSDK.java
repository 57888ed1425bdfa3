/*
 * Stand-in for the ShareSDK sign-in and share service (third-party sign-in and sharing that can't
 * be had here): hands out one Platform per name. Sign-in always reports that it is not available;
 * sharing hands the finished share content to the listener without sending anything.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {

    private static final String[] PLATFORM_NAMES = {"QQ", "Wechat", "WechatMoments"};
    private static final HashMap<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        // Any name makes a Platform here; ShareSDK gives null for a platform it lacks.
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** The platforms a share can go to. */
    public static Platform[] getPlatformList() {
        Platform[] list = new Platform[PLATFORM_NAMES.length];
        for (int i = 0; i < list.length; i++) {
            list[i] = getPlatform(PLATFORM_NAMES[i]);
        }
        return list;
    }
}
