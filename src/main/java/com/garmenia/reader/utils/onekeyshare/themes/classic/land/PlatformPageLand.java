/*
 * Landscape version of the classic platform page. onCreate requests landscape orientation before
 * the base page's own setup runs, and newAdapter gives the platform list the landscape adapter in
 * place of the base one.
 */
package com.garmenia.reader.utils.onekeyshare.themes.classic.land;

import com.garmenia.reader.utils.onekeyshare.OnekeyShareThemeImpl;
import com.garmenia.reader.utils.onekeyshare.themes.classic.PlatformPage;
import com.garmenia.reader.utils.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		requestLandscapeOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> platforms) {
		return new PlatformPageAdapterLand(this, platforms);
	}

}
