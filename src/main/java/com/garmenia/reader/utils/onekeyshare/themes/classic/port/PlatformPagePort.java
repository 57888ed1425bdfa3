/*
 * Portrait form of the platform page: onCreate requests portrait orientation before the base
 * page's own setup runs, and newAdapter supplies the portrait adapter built from this page and the
 * given list.
 */
package com.garmenia.reader.utils.onekeyshare.themes.classic.port;

import com.garmenia.reader.utils.onekeyshare.OnekeyShareThemeImpl;
import com.garmenia.reader.utils.onekeyshare.themes.classic.PlatformPage;
import com.garmenia.reader.utils.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

    public PlatformPagePort(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    public void onCreate() {
        requestPortraitOrientation();
        super.onCreate();
    }

    protected PlatformPageAdapter newAdapter(ArrayList<Object> list) {
        return new PlatformPageAdapterPort(this, list);
    }

}
