/*
 * Turns connectivity broadcasts into at most one event per change of state, comparing the active
 * network with the state last reported to ALConnectionManager. That state lives in an instance
 * field, so the filtering holds only across broadcasts delivered to the same receiver object.
 */
package com.garmenia.xmpp.utils.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives ConnectivityManager.CONNECTIVITY_ACTION, classifies the active network and tells the
 * ALConnectionManager listeners when a data connection comes up or goes away. Repeated broadcasts
 * for the state this receiver reported last are not passed on; the first one (the sticky broadcast
 * delivered on registration) always is.
 */
public class ALNetworkReceiver extends BroadcastReceiver {

    private static final String NONE_CONNECTED = "none";
    /** What this receiver reported last: null for nothing yet, a type name, or NONE_CONNECTED. */
    private String lastState = null;

    public ALNetworkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network is handled the same as a disconnected
        // one.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            ALConnectionManager.ALConnectionType type;
            // Any connected type other than Wi-Fi and mobile, Ethernet for instance, is reported
            // as OTHER.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = ALConnectionManager.ALConnectionType.WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = ALConnectionManager.ALConnectionType.MOBILE;
            } else {
                type = ALConnectionManager.ALConnectionType.OTHER;
            }
            // Example: Wi-Fi and then mobile store WIFI and then MOBILE and give two established
            // events, with no lost event between them. A second Wi-Fi broadcast while WIFI is
            // stored is dropped.
            if (!type.name().equals(lastState)) {
                lastState = type.name();
                ALConnectionManager.notifyDataConnectionEstablished(type);
            }
        } else {
            // Comparing with NONE_CONNECTED rather than null makes the very first broadcast report
            // a loss too when it finds no connection.
            if (!NONE_CONNECTED.equals(lastState)) {
                lastState = NONE_CONNECTED;
                ALConnectionManager.notifyDataConnectionLost();
            }
        }
    }
}
