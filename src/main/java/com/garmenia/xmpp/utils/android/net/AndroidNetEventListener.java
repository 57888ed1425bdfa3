/*
 * Callback told whether a connection attempt succeeded or failed.
 */
package com.garmenia.xmpp.utils.android.net;

public interface AndroidNetEventListener {

    public void onConnectSuccess();

    public void onConnectFail(String failCode);
}
