/*
 * Stand-in for the AMap location SDK (a device location service that calls its maker's servers):
 * reports this device's position as a good fix, on the main thread, from the system properties
 * amap.lat / amap.lng (default 39.9087, 116.3975), from the frame after startLocation on: once, or
 * every interval until stopLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            // Each fix carries only the provider and position, with no accuracy, time or address,
            // which AMap's own fixes fill in.
            AMapLocation location = new AMapLocation("gps");
            location.setLatitude(Double.parseDouble(System.getProperty("amap.lat", "39.9087")));
            location.setLongitude(Double.parseDouble(System.getProperty("amap.lng", "116.3975")));
            location.setErrorCode(0);
            if (option.isOnceLocation()) {
                started = false;
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
            if (started) {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    /**
     * The context is ignored; AMap's client needs it to reach the device's location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        // A real fix takes a while: it never comes before the next frame has been drawn.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                handler.post(report);
            }
        });
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
