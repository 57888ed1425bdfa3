/*
 * Holds a device's location readings as strings: cell identifiers, latitude and longitude, CDMA
 * coordinates and a BSSID. Every field starts as an empty string.
 */
package com.garmenia.xmpp.net.protocol.xmpp.data;

public class GeographicLocation {
	private String lac = "";
	private String cellid = "";
	private String lat = "";
	private String lng = "";
	private String cdmaLat = "";
	private String cdmaLon = "";
	private String bssid = "";


	public void setLac(String lac) {
		this.lac = lac;
	}

	public String getLac() {
		return this.lac;
	}

	public void setCellid(String Cellid) {
		this.cellid = Cellid;
	}

	public String getCellid() {
		return this.cellid;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLat() {
		return this.lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLng() {
		return this.lng;
	}

	/**
	 * This setter writes to the cdmaLon field, which getCdmaLng reads back.
	 */
	public void setCdmaLng(String lng) {
		this.cdmaLon = lng;
	}

	public String getCdmaLng() {
		return this.cdmaLon;
	}

	public void setCdmaLat(String lat) {
		this.cdmaLat = lat;
	}

	public String getCdmaLat() {
		return this.cdmaLat;
	}

	/**
	 * Only this setter ignores null and keeps the previous value. The other setters here store
	 * null as given.
	 */
	public void setBssid(String bssid) {
		if (bssid != null)
			this.bssid = bssid;
	}

	public String getBssid() {
		return this.bssid;
	}

}
