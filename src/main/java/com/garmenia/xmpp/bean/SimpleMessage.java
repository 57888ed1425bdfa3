/*
 * Plain holder for one conversation entry: an id, a SimpleMessageType, a target user, a group, the
 * last ChatMessage, a modification time, an unread count and an int hasAt value. Fields start at
 * null or zero and change only through the setters, which store values as given with no checks.
 */
package com.garmenia.xmpp.bean;

public class SimpleMessage {
	private String id;
	private SimpleMessageType type;
	private XmppUser userTo;
	private Group group;
	private ChatMessage lastMessage;

	private long modifytime;
	private int notReadNumble;
	private int hasAt;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public SimpleMessageType getType() {
		return type;
	}
	public void setType(SimpleMessageType type) {
		this.type = type;
	}
	public XmppUser getUserTo() {
		return userTo;
	}
	public void setUserTo(XmppUser userTo) {
		this.userTo = userTo;
	}
	public Group getGroup() {
		return group;
	}
	public void setGroup(Group group) {
		this.group = group;
	}
	public ChatMessage getLastMessage() {
		return lastMessage;
	}
	public void setLastMessage(ChatMessage lastMessage) {
		this.lastMessage = lastMessage;
	}
	public long getModifytime() {
		return modifytime;
	}
	public void setModifytime(long modifytime) {
		this.modifytime = modifytime;
	}
	public int getNotReadNumble() {
		return notReadNumble;
	}
	public void setNotReadNumble(int notReadNumble) {
		this.notReadNumble = notReadNumble;
	}
	public int getHasAt() {
		return hasAt;
	}
	public void setHasAt(int hasAt) {
		this.hasAt = hasAt;
	}



}
