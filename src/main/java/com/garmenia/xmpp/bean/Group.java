/*
 * Serializable group record with identity, display, membership and setting fields, filled by
 * constructors or setters. It has two id fields. getGroupId and setGroupId read and write gid, the
 * same field as getGid and setGid, while the groupId field is set only by constructors and has no
 * accessor. state starts at 1 unless the full constructor sets it; ismember starts at 0 and
 * changes only through its setter.
 */
package com.garmenia.xmpp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable{
	/**
	 * Fixed serialization version, also exposed by getSerialversionuid; keep it across compatible
	 * field changes so stored instances can still be read.
	 */
	private static final long serialVersionUID = 9203947478847620632L;

	private String type;
	private String avatar;
	private String gid;
	private String name;
	private String groupId;
	private String headsmallImageUrl;
	private String headlargerImageUrl;
	private String introduction;
	private XmppUser leader;
	private int state = 1;
	private String groupType;
	private ArrayList<XmppUser> members;
	private boolean push;
	private boolean privates;
	private boolean isMyGroup;
	/**
	 * pictureCount and groupmemberCount are held as strings exactly as given, with no parsing
	 * here.
	 */
	private String pictureCount;
	private String date;
	private String area;
	private String groupmemberCount;
	private int ismember;

	public Group() {
	}

	/**
	 * Sets gid directly, so getGroupId returns this value.
	 */
	public Group(String type, String avatar, String gid, String name) {
		this.type = type;
		this.avatar = avatar;
		this.gid = gid;
		this.name = name;
	}

	/**
	 * Fills groupId rather than gid, so getGroupId and getGid return null for a group built here.
	 * type and avatar stay null as well.
	 */
	public Group(String groupId, String name, String headsmallImageUrl) {
		this.groupId = groupId;
		this.name = name;
		this.headsmallImageUrl = headsmallImageUrl;
	}

	/**
	 * Assigns each argument to its field, storing harmast as leader and memberList as members. The
	 * list itself is kept, so later changes by the caller show in getMembers.
	 */
	public Group(String type, String avatar, String gid, String groupId, String name, String headsmallImageUrl,
							 String headlargerImageUrl, String pictureCount, String date,
				 String introduction, String area, String groupmemberCount, XmppUser harmast,
				 ArrayList<XmppUser> memberList, int state, String groupType, boolean push, boolean privates, boolean isMyGroup) {
		this.type = type;
		this.avatar = avatar;
		this.gid = gid;
		this.groupId = groupId;
		this.name = name;
		this.headsmallImageUrl = headsmallImageUrl;
		this.headlargerImageUrl = headlargerImageUrl;
		this.pictureCount = pictureCount;
		this.date = date;
		this.introduction = introduction;
		this.area = area;
		this.groupmemberCount = groupmemberCount;
		this.leader = harmast;
		this.members = memberList;
		this.state = state;
		this.groupType = groupType;
		this.push = push;
		this.privates = privates;
		this.isMyGroup = isMyGroup;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPictureCount() {
		return pictureCount;
	}

	public void setPictureCount(String pictureCount) {
		this.pictureCount = pictureCount;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getGroupmemberCount() {
		return groupmemberCount;
	}

	public void setGroupmemberCount(String groupmemberCount) {
		this.groupmemberCount = groupmemberCount;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Reads gid, not the groupId field.
	 */
	public String getGroupId() {
		return gid;
	}

	/**
	 * Writes gid, the same field setGid writes, so whichever of the two is called last wins.
	 */
	public void setGroupId(String groupId) {
		this.gid = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadsmallImageUrl() {
		return headsmallImageUrl;
	}

	public void setHeadsmallImageUrl(String headsmallImageUrl) {
		this.headsmallImageUrl = headsmallImageUrl;
	}

	public String getHeadlargerImageUrl() {
		return headlargerImageUrl;
	}

	public void setHeadlargerImageUrl(String headlargerImageUrl) {
		this.headlargerImageUrl = headlargerImageUrl;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public XmppUser getLeader() {
		return leader;
	}

	public void setLeader(XmppUser leader) {
		this.leader = leader;
	}

	/**
	 * Returns the held list itself, so changes made through it alter this group's members.
	 */
	public ArrayList<XmppUser> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<XmppUser> members) {
		this.members = members;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public boolean isMyGroup() {
		return isMyGroup;
	}

	public void setMyGroup(boolean myGroup) {
		isMyGroup = myGroup;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public boolean isPrivates() {
		return privates;
	}

	public void setPrivates(boolean privates) {
		this.privates = privates;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public int getIsmember() {
		return ismember;
	}

	public void setIsmember(int ismember) {
		this.ismember = ismember;
	}
}
