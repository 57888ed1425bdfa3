/*
 * Builds the parameter lists sent with HTTP requests and reports device details. The three sort
 * methods append common fields to the caller's list: device, time, a random nonce and, depending
 * on the method, uid and token. They sort every entry by key, join the entries as key=value& pairs
 * ending in key= plus the signing key, and append the lowercased digest of that text as a final
 * sign entry. getParams instead signs with DES over the time and device ID, and getPhoneInfo and
 * getHandSetInfo describe the handset.
 */
package com.garmenia.reader.abase.utils.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.and.base.util.DES;
import com.and.base.util.MD5Util;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.SystemUtils;
import com.garmenia.reader.MyApplication;
import com.zhy.http.okhttp.Param;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class CommonHttpParams {

    private static String key = "YOUR_SIGN_KEY";

    private char[] numbersAndLetters;

    public CommonHttpParams() {
        numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz" + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
    }

    public static List<Param> getSortParams(List<Param> params) {
        // A null list is replaced by a new one; otherwise the caller's list is changed in place
        // and returned.
        if (params == null) {
            params = new ArrayList<Param>();
        }
        Context context = MyApplication.getInstance();
        // Whole seconds since the epoch, truncated: 12345 ms becomes "12".
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        params.add(new Param("uid", PreferenceUtils.getPrefString(context, "uid", "")));
        params.add(new Param("device", SystemUtils.getDeviceId(context)));
        params.add(new Param("time", time));
        params.add(new Param("nonce", UUID.randomUUID().toString()));
        params.add(new Param("token", MyApplication.getApplication().getUserBean().getToken()));

        // Sorting comes before the join so the signed text has a fixed key order regardless of the
        // order in which the caller added entries.
        sortParams(params);

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < params.size(); i++) {
            Param item = params.get(i);
            buffer.append(item.key).append("=").append(item.value).append("&");
        }
        // Example: with caller entries b=2 and a=1 the text becomes
        // a=1&b=2&device=..&nonce=..&time=..&token=..&uid=..&key= followed by the key value.
        buffer.append("key=").append(key);
        // Added after sorting and hashing, so sign is always the last entry and its own value is
        // not part of the hashed text.
        params.add(new Param("sign", MD5Util.getMd5String(buffer.toString()).toLowerCase()));

        return params;
    }

    public static List<Param> getLoginSortParams(List<Param> params) {
        if (params == null) {
            params = new ArrayList<Param>();
        }
        Context context = MyApplication.getInstance();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // Same steps as getSortParams except that no token is added or signed.
        params.add(new Param("uid", PreferenceUtils.getPrefString(context, "uid", "")));
        params.add(new Param("device", SystemUtils.getDeviceId(context)));
        params.add(new Param("time", time));
        params.add(new Param("nonce", UUID.randomUUID().toString()));

        sortParams(params);

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < params.size(); i++) {
            Param item = params.get(i);
            buffer.append(item.key).append("=").append(item.value).append("&");
        }
        buffer.append("key=").append(key);
        params.add(new Param("sign", MD5Util.getMd5String(buffer.toString()).toLowerCase()));

        return params;
    }


    public static List<Param> getSortParamsWithoutUid(List<Param> params) {
        if (params == null) {
            params = new ArrayList<Param>();
        }
        // Unlike the other two sort methods, the device ID comes straight from TelephonyManager,
        // and neither uid nor token is added.
        TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        params.add(new Param("device", deviceId));
        params.add(new Param("time", time));
        params.add(new Param("nonce", UUID.randomUUID().toString()));

        sortParams(params);

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < params.size(); i++) {
            Param item = params.get(i);
            buffer.append(item.key).append("=").append(item.value).append("&");
        }
        buffer.append("key=").append(key);
        params.add(new Param("sign", MD5Util.getMd5String(buffer.toString()).toLowerCase()));

        return params;
    }


    public static List<Param> getParams(Context context) {
        // This list is neither sorted nor given a nonce; its sign is the DES encryption of
        // "time,deviceId".
        List<Param> sortParams = new ArrayList<Param>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        sortParams.add(new Param("uid", PreferenceUtils.getPrefString(context, "uid", "")));
        sortParams.add(new Param("device", deviceId));
        sortParams.add(new Param("time", time));

        try {
            sortParams.add(new Param("sign", DES.encryptDES(time + "," + deviceId, "YOUR_DES_KEY")));
        } catch (Exception e) {
            // If encryption throws, the list is returned without a sign entry.
            e.printStackTrace();
        }
        return sortParams;
    }

    /**
     * 获取手机信息
     */
    public static Map<String, String> getPhoneInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Map<String, String> map = new HashMap<String, String>();
        String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so the hashCode calls
        // below never see null.
        tmDevice = "" + tm.getDeviceId();
        map.put("Device", tmDevice);
        tmSerial = "" + tm.getSimSerialNumber();
        map.put("Serial", tmSerial);
        androidId = ""
                + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // The Android ID hash fills the high 64 bits. The low 64 bits are the device hash shifted
        // left by 32, OR the serial hash, and a negative serial hash is sign-extended and sets all
        // of the upper 32 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice
                .hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        map.put("UUID", uniqueId);
        map.put("model", android.os.Build.MODEL);
        map.put("sdkVersion", android.os.Build.VERSION.SDK);
        map.put("releaseVersion", android.os.Build.VERSION.RELEASE);
        map.put("versionCode", getVersionCode(context));
        return map;
    }

    /**
     * Returns the package version code as text, or "0" when the package lookup fails.
     */
    private static String getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode + "";
    }

    public static String getHandSetInfo(Context context) {
        String handSetInfo =
                "手机型号:" + android.os.Build.MODEL +
                        ",SDK版本:" + android.os.Build.VERSION.SDK +
                        ",系统版本:" + android.os.Build.VERSION.RELEASE + ",软件版本:" + getVersionCode(context);
        return handSetInfo;
    }

    public static List<Param> sortParams(List<Param> params) {
        // Orders by key with String.compareTo, so uppercase keys sort before lowercase ones;
        // Collections.sort is stable, so duplicate keys keep their insertion order.
        Collections.sort(params, new Comparator<Param>() {
            @Override
            public int compare(Param lhs, Param rhs) {
                return lhs.key.compareTo(rhs.key);
            }
        });
        return params;
    }

    /**
     * Builds a string of length characters taken from numbersAndLetters, and returns null when
     * length is below 1.
     */
    private String randomString(int length) {
        if (length < 1) {
            return null;
        }
        Random randGen = new Random(System.currentTimeMillis());
        char[] randBuffer = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = numbersAndLetters[randGen.nextInt(numbersAndLetters.length - 1)];
        }
        return new String(randBuffer);
    }
}
