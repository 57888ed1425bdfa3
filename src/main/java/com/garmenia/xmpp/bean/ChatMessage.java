/*
 * Serializable chat message holding sender, recipient, body, time, type, media references, and
 * send, delivery and read flags. Sender and recipient go through setFromuser and setTouser, which
 * drop any part after "/" and derive fromuserUid. Both field-setting constructors use these
 * setters and build a XmppUser from the raw sender string. Times are stored as epoch milliseconds,
 * whether given as a Date or a long.
 */
package com.garmenia.xmpp.bean;

import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;

import java.io.Serializable;
import java.util.Date;

public class ChatMessage implements Serializable {
	private static final String TAG="ChatMessage";
	/**
	 * Fixed serialization version; keeping it unchanged lets serialized instances still be read
	 * after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String fromuser;
	private String touser;
	private String message;
	private long dateTimelong;
	private MessageType msgtype;
	private boolean isSendMessage;

	private String msgIdForRevoke;

	private boolean isnet;
	private String filePath;
	private String image64_str;
	private String voiceUrl;
	private String imageUrl;
	private String smallImageUrl;
	private String videoUrl;
	private String avatar;
	private String name;
	private int duration;
	private String messageId;

	private XmppUser userBean;

	private String fromuserUid;
	
	private String uid;
	private boolean isSendSuccess = false;
	private boolean isDelivered;
	private boolean isReaded;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public boolean isReaded() {
		return isReaded;
	}

	public void setReaded(boolean readed) {
		isReaded = readed;
	}

	public int getId() {
		return id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isSendSuccess() {
		return isSendSuccess;
	}

	public void setSendSuccess(boolean sendSuccess) {
		isSendSuccess = sendSuccess;
	}
	
	public ChatMessage() {
	}

	public boolean isSendMessage() {
		return isSendMessage;
	}

	public void setSendMessage(boolean isSendMessage) {
		this.isSendMessage = isSendMessage;
	}

	public String getImage64_str() {
		return image64_str;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public void setImage64_str(String image64_str) {
		this.image64_str = image64_str;
	}

	public XmppUser getUserBean() {
		return userBean;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setUserBean(XmppUser userBean) {
		this.userBean = userBean;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isDelivered() {
		return isDelivered;
	}

	public void setDelivered(boolean delivered) {
		isDelivered = delivered;
	}

	/**
	 * Milliseconds as stored by either setDateTimelong overload; 0 until one of them is called.
	 */
	public long getDateTimelong() {
		return dateTimelong;
	}

	/**
	 * Dereferences the Date, so a null argument throws NullPointerException. Both constructors
	 * call this, so they need a non-null date.
	 */
	public void setDateTimelong(Date dateTimelong) {
		this.dateTimelong = dateTimelong.getTime();
	}

	public void setDateTimelong(long date) {
		this.dateTimelong = date;
	}

	/**
	 * No setter exists; the value is only derived in setFromuser.
	 */
	public String getFromuserUid() {
		return fromuserUid;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	/**
	 * Sender, recipient and date pass through their setters. userBean is built from the raw
	 * fromuser, so it may keep a resource part that the fromuser field drops.
	 */
	public ChatMessage(int id, String fromuser, String touser, String message, Date dateTimelong, MessageType msgtype, String filePath, String image64_str, boolean isSendMessage) {
		super();
		this.id = id;
		setFromuser(fromuser);
		setTouser(touser);
		this.message = message;
		setDateTimelong(dateTimelong);
		this.msgtype = msgtype;
		this.filePath = filePath;
		this.image64_str = image64_str;
		this.isSendMessage = isSendMessage;
		userBean=new XmppUser(fromuser);
	}

	public String getMsgIdForRevoke() {
		return msgIdForRevoke;
	}

	public void setMsgIdForRevoke(String msgIdForRevoke) {
		this.msgIdForRevoke = msgIdForRevoke;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isIsnet() {
		return isnet;
	}

	public void setIsnet(boolean isnet) {
		this.isnet = isnet;
	}

	/**
	 * Like the constructor above, but takes no id, which stays 0, and also sets isnet.
	 */
	public ChatMessage(String fromuser, String touser, String message, Date dateTimelong, MessageType msgtype, String filePath, String image64_str, boolean isSendMessage, boolean isnet) {
		super();
		setFromuser(fromuser);
		setTouser(touser);
		this.message = message;
		setDateTimelong(dateTimelong);
		this.msgtype = msgtype;
		this.filePath = filePath;
		this.image64_str = image64_str;
		this.isSendMessage = isSendMessage;
		userBean=new XmppUser(fromuser);
		setIsnet(isnet);

	}

	public String getFromuser() {
		return fromuser;
	}

	/**
	 * A null argument leaves fromuser and fromuserUid unchanged. Otherwise fromuser keeps the text
	 * before the first "/" and fromuserUid keeps the raw text before the first "@":
	 * "alice@host/phone" gives "alice@host" and "alice". With no "@", fromuserUid equals the
	 * stripped fromuser.
	 */
	public void setFromuser(String fromuser) {
		if(fromuser!=null){
			if(fromuser.contains("/")){
				this.fromuser=fromuser.split("/")[0];
			}else{
				this.fromuser=fromuser;
			}
			if(fromuser.contains("@")){
				this.fromuserUid=fromuser.split("@")[0];
			}else{
				this.fromuserUid=this.fromuser;
			}
		}

	}

	public String getTouser() {
		return touser;
	}

	/**
	 * A null argument leaves touser unchanged; otherwise only the text before the first "/" is
	 * kept, so "bob@host/pc" becomes "bob@host".
	 */
	public void setTouser(String touser) {
		if(touser!=null){
			if(touser.contains("/")){
				this.touser=touser.split("/")[0];
			}else{
				this.touser=touser;
			}
		}

	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public MessageType getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(MessageType msgtype) {
		this.msgtype = msgtype;
	}

	

}
