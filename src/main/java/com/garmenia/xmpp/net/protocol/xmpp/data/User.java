/*
 * Serializable user profile. Every string field starts as an empty string, and the string setters
 * ignore null, so those getters do not return null. Equality and hashing depend only on jid.
 * setJid removes any resource part after the first "/", but the constructors store jid exactly as
 * given.
 */
package com.garmenia.xmpp.net.protocol.xmpp.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通用用户信息
 */
public class User implements Serializable {

	private static final long serialVersionUID = -7323314018400761124L;
	private String jid;
	private String nick;
	private String sex;
	private String location;
	private String distance;
	private boolean isOnline;
	private boolean isVip;
	private String province;
	private String city;
	private String birthDay;
	private String phone;
	private String email;
	private String signature;
	private String popular;// 人气值
	private String pwd;// 密码
	private ArrayList<Photo> photoList;// 头像
	private int numOfPic;// 自己的相册条数
	private String subscription;// 判断 好友 要的参数

	private String hometown;// 家乡
	/**
	 * -1 is the default status for every constructor until setStatus is called.
	 */
	private int status = -1; // 状态

	public User() {
		super();
		this.jid = "";
		this.nick = "";
		this.sex = "";
		this.location = "";
		this.distance = "";
		this.isOnline = false;
		this.isVip = false;
		this.province = "";
		this.city = "";
		this.birthDay = "";
		this.phone = "";
		this.email = "";
		this.signature = "";
		this.popular = "";
		this.pwd = "";
		this.photoList = new ArrayList<Photo>();
		this.numOfPic = 0;
		this.subscription = "";
		this.hometown = "";
		this.status = -1;
	}

	/**
	 * A null jid keeps the empty default. A non-null jid is stored without the resource stripping
	 * done by setJid. For example, new User("a@h/r") keeps "a@h/r", so it is not equal to a User
	 * given "a@h" through setJid.
	 */
	public User(String jid) {
		super();
		this.jid = "";
		this.nick = "";
		this.sex = "";
		this.location = "";
		this.distance = "";
		this.isOnline = false;
		this.isVip = false;
		this.province = "";
		this.city = "";
		this.birthDay = "";
		this.phone = "";
		this.email = "";
		this.signature = "";
		this.popular = "";
		this.pwd = "";
		this.photoList = new ArrayList<Photo>();
		this.numOfPic = 0;
		this.subscription = "";
		this.hometown = "";
		this.status = -1;

		if (jid != null)
			this.jid = jid;
	}

	/**
	 * This sets the same defaults as the one-argument constructor, then copies jid and nick, each
	 * only when it is not null.
	 */
	public User(String jid, String nick) {
		super();
		this.jid = "";
		this.nick = "";
		this.sex = "";
		this.location = "";
		this.distance = "";
		this.isOnline = false;
		this.isVip = false;
		this.province = "";
		this.city = "";
		this.birthDay = "";
		this.phone = "";
		this.email = "";
		this.signature = "";
		this.popular = "";
		this.pwd = "";
		this.photoList = new ArrayList<Photo>();
		this.numOfPic = 0;
		this.subscription = "";
		this.hometown = "";
		this.status = -1;

		if (jid != null)
			this.jid = jid;
		if (nick != null)
			this.nick = nick;
	}

	public void setJid(String jid) {
		// Keeps only the text before the first slash. For example, "alice@host/phone" becomes
		// "alice@host", and "alice@host" stays as it is. A null value leaves the current jid
		// unchanged.
		if (jid != null)
			this.jid = jid.indexOf("/") != -1 ? jid.substring(0,
					jid.indexOf("/")) : jid;
	}

	public String getJid() {
		return jid;
	}

	public void setNick(String nick) {
		if (nick != null)
			this.nick = nick;
	}

	public String getNick() {
		return nick;
	}

	public void setSex(String sex) {
		if (sex != null)
			this.sex = sex;
	}

	public String getSex() {
		return sex;
	}

	public void setLocation(String location) {
		if (location != null)
			this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setDistance(String distance) {
		if (distance != null)
			this.distance = distance;
	}

	public String getDistance() {
		return distance;
	}

	public void setOnline(boolean online) {
		this.isOnline = online;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setProvince(String province) {
		if (province != null)
			this.province = province;
	}

	public String getProvince() {
		return province;
	}

	public void setCity(String city) {
		if (city != null)
			this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setBirthday(String birthDay) {
		if (birthDay != null)
			this.birthDay = birthDay;
	}

	/**
	 * Returns the value stored by setBirthday.
	 */
	public String getBirtyday() {
		return birthDay;
	}

	public void setPhone(String phone) {
		if (phone != null)
			this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setEmail(String email) {
		if (email != null)
			this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setIsVip(boolean vip) {
		this.isVip = vip;
	}

	public boolean isVip() {
		return isVip;
	}

	public void setSignature(String signature) {
		if (signature != null)
			this.signature = signature;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * The list is stored as given, including null. There is no null check like the one in the
	 * string setters.
	 */
	public void setPhotos(ArrayList<Photo> photoList) {
		this.photoList = photoList;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller also change this user's
	 * photos.
	 */
	public ArrayList<Photo> getPhotos() {
		return photoList;
	}

	public void setSubscription(String subscription) {
		if (subscription != null)
			this.subscription = subscription;
	}

	public String getSubscription() {
		return subscription;
	}

	/**
	 * Stores the value in the popular field.
	 */
	public void setPopularity(String p) {
		if (p != null)
			this.popular = p;
	}

	public String getPopularity() {
		return popular;
	}

	public void setPwd(String pwd) {
		if (pwd != null)
			this.pwd = pwd;
	}

	public String getPwd() {
		return pwd;
	}

	public void setHomeTown(String home) {
		if (home != null)
			this.hometown = home;
	}

	public String getHomeTown() {
		return hometown;
	}

	/**
	 * The hash is built only from jid, to stay consistent with equals. Two users with the same jid
	 * collide no matter what other fields they hold.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((jid == null) ? 0 : jid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because this compares exact classes, an instance of a subclass is never equal to a plain
		// User with the same jid.
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (jid == null) {
			if (other.jid != null)
				return false;
		} else if (!jid.equals(other.jid))
			return false;
		return true;
	}

}
