package com.garmenia.xmpp.utils.android.geolocation;

import java.io.Serializable;

public class ALGeoLocationData implements Serializable {
    /**
     * Fixed so instances serialized earlier still deserialize; changing it makes existing
     * serialized data unreadable.
     */
    private static final long serialVersionUID = -5373932336795106862L;
    /**
     * Every field starts as an empty string, so a new instance returns "" rather than null from
     * each getter.
     */
    private String lac = "";
    private String cellid = "";

    private String lat = "";
    private String lng = "";
    /**
     * CDMA coordinates are kept apart from lat and lng and only change through setCdmaLat and
     * setCdmaLng.
     */
    private String cdmaLat = "";
    private String cdmaLon = "";
    private String bssid =  "";

    /**
     * The Location Area Code setter
     *
     * @param lac
     */
    public void setLac(String lac) {
        this.lac = lac;
    }

    /**
     * The Location Area Code getter
     *
     * @return the Location Area Code
     */
    public String getLac() {
        return this.lac;
    }

    /**
     * The Cell Id setter
     *
     * @param cellid
     */
    public void setCellid(String cellid) {
        this.cellid = cellid;
    }

    /**
     * The Cell Id getter
     *
     * @return the Cell Id
     */
    public String getCellid() {
        return this.cellid;
    }

    /**
     * The latitude setter
     *
     * @param lat
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * The latitude getter
     *
     * @return the latitude
     */
    public String getLat() {
        return this.lat;
    }

    /**
     * The longitude setter
     *
     * @param lng
     */
    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * The longitude getter
     *
     * @return the longitude
     */
    public String getLng() {
        return this.lng;
    }


    /**
     * The cdma longitude setter
     *
     * @param lng
     */
    public void setCdmaLng(String lng) {
        this.cdmaLon = lng;
    }

    /**
     * The cdma longitude getter
     *
     * @return the cdma longitude
     */
    public String getCdmaLng() {
        return this.cdmaLon;
    }

    /**
     * The cdma latitude setter
     *
     * @param lat
     */
    public void setCdmaLat(String lat) {
        this.cdmaLat = lat;
    }

    /**
     * The cdma latitude getter
     *
     * @return the cdma latitude
     */
    public String getCdmaLat() {
        return this.cdmaLat;
    }

    /**
     * The MAC address setter, ignores null
     *
     * @param bssid
     */
    public void setBssid(String bssid) {
        // Null leaves the previous bssid in place, so getBssid never returns null. The other
        // setters store null as given.
        if (null != bssid)
            this.bssid = bssid;
    }

    /**
     * The MAC address getter
     *
     * @return the MAC address
     */
    public String getBssid() {
        return this.bssid;
    }


}
