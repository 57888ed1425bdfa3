/*
 * Reports whether the device's Wi-Fi radio is switched on, and answers false when the system gives
 * no WifiManager.
 */
package com.garmenia.xmpp.utils.android;

import android.content.Context;
import android.net.wifi.WifiManager;

public class ALWifiManager {

    /**
     * Wi-Fi是否打开
     */
    public static boolean isWifiEnable(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }
}
