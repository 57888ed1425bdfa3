/*
 * Callback that receives the target platform and its share parameters, which an implementation may
 * change.
 */
package com.garmenia.reader.utils.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 自定分享内容接口 */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
