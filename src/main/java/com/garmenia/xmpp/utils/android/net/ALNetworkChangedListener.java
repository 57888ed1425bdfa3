/*
 * Callback told when a data connection is established or lost.
 */
package com.garmenia.xmpp.utils.android.net;

public interface ALNetworkChangedListener {

    public void onDataConnectionEstablished(ALConnectionManager.ALConnectionType connectionType);

    public void onDataConnectionLost();
}
