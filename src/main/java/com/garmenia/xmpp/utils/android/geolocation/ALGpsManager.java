/*
 * Wraps Android's LocationManager in a process-wide singleton that reports whether the GPS
 * provider is on, reads a last known position, opens the system location settings and streams
 * position updates. getInstance stores the first Context it gets and builds the instance, whose
 * constructor reads that stored Context. Reads use GPS when it is enabled, else the network
 * provider when Wi-Fi is on, else the passive provider. startGPSLocateModule registers one
 * internal listener per provider, each passing its fix through notifyLocationChanged to the
 * caller's callback as ALGeoLocationData, and stopGPSLocateModule unregisters all three.
 */
package com.garmenia.xmpp.utils.android.geolocation;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.garmenia.xmpp.utils.android.ALWifiManager;
import com.garmenia.xmpp.utils.log.Mylog;

/**
 * 类描述: gps模块 包括gps模块开启 关闭 获取经纬度等功能
 */
public class ALGpsManager {
    /**
     * Static so the constructor can read it; it is set only when the singleton is first built, so
     * contexts passed to later getInstance calls are not stored.
     */
    private static Context mContext;
    private LocationManager mLocationManager;
    private static ALGpsManager instance;
    /**
     * The caller's single callback; replaced by each startGPSLocateModule call and not cleared by
     * stopGPSLocateModule.
     */
    private AlGpsLocationListener gpsLocationListener;


    /**
     * Requires mContext to be set first, which getInstance does before calling this.
     */
    public ALGpsManager() {
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static ALGpsManager getInstance(Context context) {
        if (context == null)
            throw new IllegalArgumentException("context should not null");

        if (null == instance) {
            mContext = context;
            instance = new ALGpsManager();
        }

        return instance;
    }


    /**
     * 检测gps模块是否开启
     *
     * @return
     */
    public boolean isGPSModuleEnable() {
        if (null == mLocationManager) {
            return false;
        }

        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Mylog.e("gps module disable");
            return false;
        }
        return true;
    }

    public String getLat() {
        if (null == mLocationManager) {
            return null;
        }

        Location location = getLastLocation();
        if (null != location) {
            // Formatted by string concatenation, so 48.85 becomes "48.85"; getLat and getLng each
            // query separately, so one pair of calls can mix two different fixes.
            return location.getLatitude() + "";
        }
        return null;
    }

    public String getLng() {
        if (null == mLocationManager) {
            return null;
        }

        Location location = getLastLocation();
        if (null != location) {
            return location.getLongitude() + "";
        }

        return null;
    }

    public Location getLastLocation() {
        if (null == mLocationManager) {
            return null;
        }
        Location location;
        // Only cached fixes are read here, so the result is null when the chosen provider has none
        // yet, even if another provider has one.
        if (isGPSModuleEnable()) {
            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else {
            // Wi-Fi being on is what selects the network provider; otherwise the passive provider
            // returns fixes requested by other apps.
            if (ALWifiManager.isWifiEnable(mContext)) {
                location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else {
                location = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
        }
        return location;
    }


    /**
     * 开启gps模块
     */
    public void startGpsModule() {
        // Only shows the settings screen, and the user must turn location on;
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        gpsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(gpsIntent);
    }

    private void startGpsLocationListener(String provider, LocationListener locationListener) {
        if (null == mLocationManager || null == provider) return;
        /**
         * 定义Criteria对象
         */
        Criteria cri = new Criteria();
        /**
         * 设置为最高精度
         */
        cri.setCostAllowed(true);
        cri.setAccuracy(Criteria.ACCURACY_FINE);
        cri.setPowerRequirement(Criteria.POWER_LOW);
        cri.setBearingRequired(false);
        cri.setAltitudeRequired(false);


        /**
         * 注册一个位置改变的监听器LocationListener
         */
        mLocationManager.requestLocationUpdates(provider, 0, 1000, locationListener);
    }

    /**
     * Each provider gets its own listener object so that it has a separate registration and a
     * separate removeUpdates call.
     */
    private ALocationListener gpsLocateListener = new ALocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            notifyLocationChanged(location);
        }

    };

    private ALocationListener networkLocateListener = new ALocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            notifyLocationChanged(location);
        }

    };

    private ALocationListener passiveLocateListener = new ALocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            notifyLocationChanged(location);
        }

    };

    /**
     * Only latitude and longitude are filled; the other ALGeoLocationData fields keep their empty
     * defaults, and fixes are dropped while no callback is set.
     */
    private void notifyLocationChanged(Location location) {
        if (null != gpsLocationListener) {
            ALGeoLocationData alGeoLocationData = new ALGeoLocationData();
            alGeoLocationData.setLat(location.getLatitude() + "");
            alGeoLocationData.setLng(location.getLongitude() + "");
            Mylog.d("gps location changed lat is " + alGeoLocationData.getLat() + " \n lng is" + alGeoLocationData.getLng());
            gpsLocationListener.onLocationChanged(alGeoLocationData);
        }
    }

    /**
     * 开启定位监听
     */
    public void startGPSLocateModule(AlGpsLocationListener alGpsLocationListener) {
        startGpsLocationListener(LocationManager.GPS_PROVIDER, gpsLocateListener);
        startGpsLocationListener(LocationManager.NETWORK_PROVIDER, networkLocateListener);
        startGpsLocationListener(LocationManager.PASSIVE_PROVIDER, passiveLocateListener);
        // The callback is stored after the three registrations.
        gpsLocationListener = alGpsLocationListener;
    }

    /**
     * 关闭定位监听
     */
    public void stopGPSLocateModule() {
        removeGPSLocateListener(gpsLocateListener);
        removeGPSLocateListener(networkLocateListener);
        removeGPSLocateListener(passiveLocateListener);
    }

    private void removeGPSLocateListener(LocationListener locationListener) {
        if (null != mLocationManager) {
            mLocationManager.removeUpdates(locationListener);
        }
    }


    /**
     * Gives the provider status callbacks empty bodies so the three listeners above only define
     * onLocationChanged.
     */
    private abstract class ALocationListener implements LocationListener {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        public abstract void onLocationChanged(Location location);
    }

    /**
     * gps模块 定位监听接口
     */
    public interface AlGpsLocationListener extends ALLocationListener {

    }
}
