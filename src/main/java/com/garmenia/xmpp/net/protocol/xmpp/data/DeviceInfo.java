/*
 * Supplies device fields through getters only. The model and SDK level are read from Build when
 * the object is built, the uuid is one random value shared across the process, and the rest are
 * constant defaults. Since there are no setters, every instance returns the same values.
 */
package com.garmenia.xmpp.net.protocol.xmpp.data;

import android.os.Build;

import java.util.UUID;

/**
 * 设备信息, sent with the stream header (device id), the auth element (client version, network
 * type as the resource suffix) and feedback. It is built without a Context, so the IMEI is empty
 * and the device is identified by a UUID made once per process.
 */
public class DeviceInfo {

    /**
     * Created once when the class loads, so every DeviceInfo in one process reports the same uuid,
     * and a new process gets a new one.
     */
    private static final String PROCESS_UUID = UUID.randomUUID().toString();

    private String imei = "";
    private String uuid = PROCESS_UUID;
    private String clientVersion = "1.0";
    private String networkType = "unknown";
    private String deviceModel = Build.MODEL;
    private String downloadSource = "";
    private String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

    public DeviceInfo() {
    }

    public String getIMEI() {
        return imei;
    }

    public String getUuid() {
        return uuid;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDownloadSource() {
        return downloadSource;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
