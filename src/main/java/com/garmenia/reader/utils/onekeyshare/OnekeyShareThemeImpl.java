/*
 * show picks a landscape or portrait PlatformPage from the current configuration and opens it; the
 * page calls share back with the platform that was tapped. share turns the content map into
 * ShareParams, lets the optional customize callback adjust them for that platform, then applies
 * the SSO setting and listener before sharing. All four fields are set once in the constructor and
 * shared by every page this object opens.
 */
package com.garmenia.reader.utils.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;

import com.garmenia.reader.utils.onekeyshare.themes.classic.PlatformPage;
import com.garmenia.reader.utils.onekeyshare.themes.classic.land.PlatformPageLand;
import com.garmenia.reader.utils.onekeyshare.themes.classic.port.PlatformPagePort;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * The classic share theme: shows the platform page for the screen's orientation, and shares the
 * content to the platform picked there.
 */
public class OnekeyShareThemeImpl {

    private final HashMap<String, Object> shareParamsMap;
    private final boolean disableSSO;
    private final PlatformActionListener callback;
    private final ShareContentCustomizeCallback customizeCallback;

    public OnekeyShareThemeImpl(HashMap<String, Object> shareParamsMap, boolean disableSSO,
                                PlatformActionListener callback, ShareContentCustomizeCallback customizeCallback) {
        this.shareParamsMap = shareParamsMap;
        this.disableSSO = disableSSO;
        this.callback = callback;
        this.customizeCallback = customizeCallback;
    }

    public void show(Context context) {
        PlatformPage page;
        // Any orientation other than landscape, including undefined, uses the portrait page.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            page = new PlatformPageLand(this);
        } else {
            page = new PlatformPagePort(this);
        }
        page.show(context);
    }

    /**
     * Builds the ShareParams from the content, lets the customize callback change them for this
     * platform, and shares them; the outcome goes to the callback.
     */
    public void share(Platform platform) {
        Platform.ShareParams paramsToShare = new Platform.ShareParams(shareParamsMap);
        if (customizeCallback != null) {
            // This runs before share, so its changes to paramsToShare are the ones that get sent.
            customizeCallback.onShare(platform, paramsToShare);
        }
        // SSOSetting and the listener are applied before share, which starts the request.
        platform.SSOSetting(disableSSO);
        platform.setPlatformActionListener(callback);
        platform.share(paramsToShare);
    }
}
