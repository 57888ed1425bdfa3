/*
 * Parses one IQ stanza for group and friend operations and reports the outcome to an XmppListener.
 * The constructor builds an IQXmlParser over the stream with this object as its callback, and
 * startParseMessage runs the parse. onTagStart picks an event from the query element's xmlns. It
 * also collects child text or attributes into a map and, for offline-count replies, into a list of
 * SimpleMessage entries. onDocumentEnd then passes these to the listener method for that event.
 * Fields are never reset, so an instance holds the state of one stanza.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.iq;

import com.garmenia.xmpp.bean.Group;
import com.garmenia.xmpp.bean.SimpleMessage;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppEvent;
import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQType;
import com.garmenia.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.xmpp.utils.log.Mylog;
import com.garmenia.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class IQParse extends BaseParser implements BaseXmlParser.XmlParseCallback {

	private IQType type;// IQ类型，包含get，set，result，error
	/**
	 * Child values gathered during the parse, keyed by tag name or a fixed key; a repeated tag
	 * overwrites the earlier value, so two uid elements leave only the second.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private IQXmlParser mParser;
	private Group group;
	private IQ iq ;
	/**
	 * Stays null unless the offline-message-count namespace was seen; onCallback relies on that to
	 * decide whether to attach it.
	 */
	private ArrayList<SimpleMessage> smList;
	/**
	 * Set from the query xmlns; DEFAULT means no listener method is called.
	 */
	private XmppEvent event=XmppEvent.DEFAULT;

	public IQParse(IQ iq, String stream, XmppListener listener) {

		this.stream = stream;
		this.iq=null;
		this.type = iq.getType();
		this.iq=iq;
		group = new Group();
		mListener = listener;
		try {
			// If the parser cannot be created, the exception is only printed and mParser stays
			// null, so a later startParseMessage throws NullPointerException.
			mParser = new IQXmlParser(stream, this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		
	}

	/**
	 * XML and I/O errors are printed and swallowed, so the caller cannot tell a failed parse from
	 * one that matched nothing.
	 */
	public void startParseMessage() {
		Mylog.d("start parsing message...");
		try {
			mParser.start();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Mylog.d("message parse done!");
	}

	@Override
	public void onTagStart(String tag) {
		Mylog.d("节点开始了: " + tag);
		try {
			// The query element must come before any group or erro element, because those branches
			// test the event chosen here.
			if (tag.equals("query")) {
				String xmlns = mParser.getAttValue("xmlns");
				if(xmlns==null){
					event=XmppEvent.DEFAULT;
				}else if (xmlns.equals("jabber:group:create")) {//创建群组
					event = XmppEvent.XMPP_GROUPCREATED_BACK_RECEIVE_EVENT;
				} else if(xmlns.equals("jabber:group:add:member")){//添加群成员
					event = XmppEvent.sendGroupAddMemberBack;
				}else if(xmlns.equals("jabber:group:delete:member")){//删除群成员
					event = XmppEvent.sendGroupDeleteMemberBack;
				}else if(xmlns.equals("jabber:group:quite")){
					event = XmppEvent.sendGroupQuietBack;
				}else if(xmlns.equals("jabber:group:levelup")){//升级群组
					event = XmppEvent.sendGroupLeveUpBack;
				}else if(xmlns.equals("jabber:group:invite")){//邀请入群
					event = XmppEvent.sendGroupHarmastInvitedBack;
				}else if(xmlns.equals("jabber:group:invite:process")){//入群邀请回复
					event = XmppEvent.sendGroupInvitedReBackBack;
				}else if(xmlns.equals("jabber:group:join:request")){//入群申请
					event = XmppEvent.sendGroupRequestAddBack;
				}else if(xmlns.equals("jabber:group:join:request:process")){//入群申请回复
					event = XmppEvent.sendGroupRequestDealWithBack;
				}else if(xmlns.equals("jabber:groupchat:offline:message")){//获取群离线消息
					event = XmppEvent.sendGroupGetOfflinMessageBack;
				}else if(xmlns.equals("jabber:sns:add:friend")){//加好友请求
					event = XmppEvent.sendGroupMakeFriendBack;
				}else if(xmlns.equals("jabber:sns:request:process")){//加好友回复
					event = XmppEvent.sendGroupAgreeFriendBack;
				}else if(xmlns.equals("jabber:sns:delete:friend")){//删除好友
					event = XmppEvent.sendGroupDeleteFriendBack;
				}else if(xmlns.equals("jabber:groupchat:offline:message:count")){//获取群离线消息条数
					event = XmppEvent.getGroupOfflineMessageNumble;
					// The list is created only here, so group elements are collected into it only
					// for this namespace.
					smList = new ArrayList<SimpleMessage>();
				}else if(xmlns.equals("jabber:groupchat:offline:message")){//获取群消息
					event = XmppEvent.getGroupOfflineMessage;
				}else if(xmlns.equals("jabber:groupchat:send")){//群消息发送回执
					event = XmppEvent.XMPP_GROUPMESSAGE_BACK_RECEIVE_EVENT;
				}else {
					event=XmppEvent.DEFAULT;
				}
			} else if (tag.equals("status")) {
				map.put("status",mParser.readText());
			} else if (tag.equals("name")) {
				map.put("name",mParser.readText());
			} else if (tag.equals("type")) {
				map.put("type",mParser.readText());
			} else if(tag.equals("avatar")){
				map.put("avatar",mParser.readText());
			} else if(tag.equals("largeavatar")){
				map.put("largeavatar",mParser.readText());
			} else if(tag.equals("gid")){
				map.put("gid",mParser.readText());
			} else if(tag.equals("uid")){
				map.put("uid",mParser.readText());
			} else if(tag.equals("member")){
				map.put("member",mParser.readText());
			} else if(tag.equals("erro")){//错误信息
				if(event==XmppEvent.sendGroupDeleteMemberBack){
					map.put("erro_code",mParser.getAttValue("code"));
					map.put("erro_msg",mParser.getAttValue("msg"));
				}
			} else if(tag.equals("group")){
				// A group element carries data only in level-up and offline-count replies;
				// elsewhere it is skipped.
				if(event==XmppEvent.sendGroupLeveUpBack){//升级成功
					map.put("group_id",mParser.getAttValue("id"));
					map.put("group_name",mParser.getAttValue("name"));
					map.put("group_avatar",mParser.getAttValue("avatar"));
				}else if(event==XmppEvent.getGroupOfflineMessageNumble){
					SimpleMessage sm=new SimpleMessage();
					sm.setId(mParser.getAttValue("gid"));
					// A missing or non-numeric count attribute throws NumberFormatException, which
					// the catches below do not handle.
					sm.setNotReadNumble(Integer.valueOf(mParser.getAttValue("count")));
					smList.add(sm);
				}
			} else if(tag.equals("more")){
				map.put("more",mParser.readText());
			} 
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTagEnd(String tag) {
	}

	@Override
	public void onDocumentStart() {
	}

	@Override
	public void onDocumentEnd() {
		onCallback();
	}

	/**
	 * Dispatches only when the IQ type is non-null and not ERROR and a listener is set; otherwise
	 * no listener method is reached.
	 */
	private void onCallback() {
		if (type != null && type != IQType.ERROR) {
			// 收到正确的结果put到Map集合中
			if (mListener != null) {
				// The map and list are attached to the IQ before dispatch so that each listener
				// method reads its results from the IQ.
				iq.setMap(map);
				if(smList!=null){
					iq.setSmList(smList);
				}
				switch (event) {
				case XMPP_GROUPCREATED_BACK_RECEIVE_EVENT:
					mListener.onGroupCreatedBackEvent(iq);
					break;
				case XMPP_GROUPMESSAGE_BACK_RECEIVE_EVENT:
					// Group message receipts pass only the sender and recipient, not the collected
					// map.
					mListener.onGroupMessageReciverBackEvent(iq.getFrom(), iq.getTo());
					break;
				case sendGroupAddMemberBack:
					mListener.sendGroupAddMemberBack(iq);
					break;
				case sendGroupDeleteMemberBack:
					mListener.sendGroupDeleteMemberBack(iq);
					break;
				case sendGroupQuietBack:
					mListener.sendGroupQuietBack(iq);
					break;
				case sendGroupLeveUpBack:
					mListener.sendGroupLeveUpBack(iq);
					break;
				case sendGroupHarmastInvitedBack:
					mListener.sendGroupHarmastInvitedBack(iq);
					break;
				case sendGroupRequestAddBack:
					mListener.sendGroupRequestAddBack(iq);
					break;
				case sendGroupRequestDealWithBack:
					mListener.sendGroupRequestDealWithBack(iq);
					break;
				case sendGroupGetOfflinMessageBack:
					mListener.sendGroupGetOfflinMessageBack(iq);
					break;
				case sendGroupMakeFriendBack:
					mListener.sendGroupMakeFriendBack(iq);
					break;
				case sendGroupAgreeFriendBack:
					mListener.sendGroupAgreeFriendBack(iq);
					break;
				case sendGroupDeleteFriendBack:
					mListener.sendGroupDeleteFriendBack(iq);
					break;
				case sendGroupInvitedReBackBack:
					mListener.sendGroupInvitedReBackBack(iq);
					break;
				case getGroupOfflineMessageNumble:
					mListener.getGroupMessageOfflineNumbleBack(iq);
					break;
				case getGroupOfflineMessage:
					mListener.getGroupOfflineMessageBack(iq);
					break;
				// Events without a case here, including DEFAULT, are dropped.
				default:
					break;
				}
				
			}
		} else if (mListener != null) {
			
		}

	}

	/**
	 * Registers the given callback, here the enclosing IQParse, for this parser's events; start
	 * runs the parse.
	 */
	protected class IQXmlParser extends BaseXmlParser {

		protected IQXmlParser(String xml, BaseXmlParser.XmlParseCallback callback)
				throws XmlPullParserException {
			createParser(xml);
			setXmlParseCallback(callback);
		}

		protected void start() throws XmlPullParserException, IOException {
			startParse();
		}

	}

}
