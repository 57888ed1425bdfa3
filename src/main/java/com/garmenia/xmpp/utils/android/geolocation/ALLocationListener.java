/*
 * Callback that receives a location as ALGeoLocationData.
 */
package com.garmenia.xmpp.utils.android.geolocation;

public interface ALLocationListener {
    void onLocationChanged(ALGeoLocationData alGpsLocationData);
}
