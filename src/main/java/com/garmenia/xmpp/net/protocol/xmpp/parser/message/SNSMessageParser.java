/*
 * Turns one social notification stanza into a Notify, classifies it into a NotifyType and reports
 * it through the listener method for that type. startParseMessage runs an inner pull parser.
 * onTagStart reads the message element's attributes to pick the type, then fills the Notify from
 * request, invite, body and post elements. Because their handling depends on the type already
 * chosen, the message element must come first. onDocumentEnd calls onCallback, which stamps type,
 * group flag and current time onto the Notify, wraps it in a new IQ and calls one listener method.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.message;

import com.garmenia.xmpp.bean.Notify;
import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.NotifyType;
import com.garmenia.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.xmpp.utils.log.Mylog;
import com.garmenia.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 消息解析
 */
public class SNSMessageParser extends BaseParser implements BaseXmlParser.XmlParseCallback {
	private NotifyXmlParser mParser;
	/**
	 * Read from the message element's type attribute but not used for classification.
	 */
	private String type_text;
	private String process;
	/**
	 * Reset to null in the constructor, so it stays null unless the process attribute maps to a
	 * type.
	 */
	private NotifyType type = NotifyType.DEFAULT;
	private Notify notify;

	public SNSMessageParser(String stream, XmppListener listener) {
		this.stream = stream;
		this.type = null;
		this.mListener = listener;
		this.notify = new Notify();
		try {
			this.mParser = new NotifyXmlParser(stream, this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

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
			if (tag.equals("message")) {
				// Attribute values read here may be null when absent; they are stored as they are.
				notify.setId(mParser.getAttValue("id"));
				type_text = mParser.getAttValue("type");// 通知的type
				process = mParser.getAttValue("process");// 通知的操作
				// A missing process, or one not listed below, leaves type null, and onCallback
				// then notifies nobody.
				if (process != null) {
					if (process.equals("friendrequest")) {// 好友请求通知
						type = NotifyType.NOTIFY_personalrequest;
					} else if (process.equals("frienddelete")) {// 好友删除通知
						type = NotifyType.NOTIFY_personalrequestdelete;
					} else if (process.equals("friendagree")) {// 好友同意通知
						type = NotifyType.NOTIFY_personalrequestagree;
					} else if (process.equals("addgrouprequest")) {// 申请加入群组通知
						type = NotifyType.NOTIFY_joinrequest;
					} else if (process.equals("kickoutgroup")) {// 踢出群组通知
						type = NotifyType.NOTIFY_grouprequestkickoff;
					}

				}
			} else if (tag.equals("body")) {
				notify.setBody(mParser.readText());
			} else if (tag.equals("request")) {
				// requestprocess 为审核请求处理结果
				if (type == NotifyType.NOTIFY_requestprocess) {
					notify.setGid(mParser.getAttValue("gid"));
					notify.setGavatar(mParser.getAttValue("gavatar"));
					notify.setGname(mParser.getAttValue("gname"));
					notify.setPost(mParser.getAttValue("post"));
					String result = mParser.getAttValue("process");
					if ("agree".equals(result)) {
						notify.setState("已同意");
					} else if ("refuse".equals(result)) {
						notify.setState("已拒绝");
					} else {
						notify.setState("未处理");
					}
				} else {
					notify.setGid(mParser.getAttValue("gid"));
					notify.setAvatar(mParser.getAttValue("avatar"));
					notify.setGavatar(mParser.getAttValue("gavatar"));
					notify.setGname(mParser.getAttValue("gname"));
					notify.setUid(mParser.getAttValue("requestid"));
					notify.setName(mParser.getAttValue("requestname"));
					notify.setPost(mParser.getAttValue("post"));
				}
			} else if (tag.equals("invite")) {
				// Invite elements are read only for the invite, invite-process and join-request
				// types; for any other type they are ignored.
				if (type == NotifyType.NOTIFY_invite) {
					notify.setGid(mParser.getAttValue("gid"));
					notify.setGavatar(mParser.getAttValue("gavatar"));
					notify.setGname(mParser.getAttValue("gname"));
					notify.setUid(mParser.getAttValue("inviterid"));
					notify.setName(mParser.getAttValue("invitername"));
				} else if (type == NotifyType.NOTIFY_inviteprocess) {
					notify.setGid(mParser.getAttValue("gid"));
					notify.setGavatar(mParser.getAttValue("gavatar"));
					notify.setGname(mParser.getAttValue("gname"));
					notify.setUid(mParser.getAttValue("uid"));
					notify.setName(mParser.getAttValue("name"));
					notify.setPost(mParser.getAttValue("post"));
					String result = mParser.getAttValue("process");
					if ("agree".equals(result)) {
						notify.setState("已同意您的邀请");
					} else if ("refuse".equals(result)) {
						notify.setState("已拒绝您的邀请");
					} else {
						notify.setState("未处理");
					}
				} else if (type == NotifyType.NOTIFY_joinrequest) {
					notify.setGid(mParser.getAttValue("gid"));
					notify.setAvatar(mParser.getAttValue("avatar"));
					notify.setGname(mParser.getAttValue("gname"));
					notify.setUid(mParser.getAttValue("requestid"));
					notify.setName(mParser.getAttValue("requestname"));
					notify.setPost(mParser.getAttValue("post"));
				}
			} else if (tag.equals("post")) {
				// Post text read here is replaced in onCallback for the invite, join-request and
				// friend agree or refuse types.
				try {
					notify.setPost(mParser.readText());
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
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

	private void onCallback() {
		// Nothing is sent when type is null or mListener is null.
		if (type != null && !type.equals("error")) {
			if (mListener != null) {
				// One fresh IQ carries the Notify to whichever listener method is chosen.
				IQ iq = new IQ();
				switch (type) {
				case NOTIFY_requestprocess:
					notify.setType(type);
					notify.setGroupNotify(true);
					// Each case stamps the current time, in milliseconds since the epoch, as the
					// notification date.
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_requestprocess(iq);
					break;
				case NOTIFY_inviteprocess:
					notify.setType(type);
					notify.setGroupNotify(true);
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_inviteprocess(iq);
					break;
				case NOTIFY_invite:
					notify.setType(type);
					notify.setState("同意");
					notify.setGroupNotify(true);
					// The post is rebuilt from the name and group name: with name A and group B it
					// becomes A邀请你加入群-B, replacing any post read from the XML.
					notify.setPost(notify.getName() + "邀请你加入群-"
							+ notify.getGname());
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_invite(iq);
					break;
				case NOTIFY_joinrequest:
					notify.setType(type);
					// State is preset to 同意 for join requests, and the post becomes the name
					// followed by 申请加入群- and the group name.
					notify.setState("同意");
					notify.setGroupNotify(true);
					notify.setPost(notify.getName() + "申请加入群-"
							+ notify.getGname());
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_joinrequest(iq);
					break;

				case NOTIFY_personalrequest:
					notify.setType(type);
					notify.setState("同意");
					// Friend-level cases mark the Notify as not a group notification, unlike the
					// group cases above.
					notify.setGroupNotify(false);
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_personalrequest(iq);
					break;
				case NOTIFY_personalrequestrefuse:
					notify.setType(type);
					notify.setState("已拒绝");
					notify.setPost("已拒绝你的好友请求");
					notify.setGroupNotify(false);
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_personalrequestrefuse(iq);
					break;
				case NOTIFY_personalrequestagree:
					notify.setType(type);
					notify.setState("已同意");
					notify.setPost("已同意你的好友请求");
					notify.setGroupNotify(false);
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_personalrequestagree(iq);
					break;
				case NOTIFY_personalrequestdelete:
					notify.setType(type);
					// A deletion carries an empty state string.
					notify.setState("");
					notify.setGroupNotify(false);
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_personalrequestdelete(iq);
					break;
				// Types without a case here, such as DEFAULT, produce no listener call.
				default:
					break;
				}
			}
		} else {
			if (mListener != null) {
			}
		}
	}

	/**
	 * Binds BaseXmlParser to this stream and callback; start runs startParse.
	 */
	protected class NotifyXmlParser extends BaseXmlParser {
		protected NotifyXmlParser(String xml, BaseXmlParser.XmlParseCallback callback)
				throws XmlPullParserException {
			createParser(xml);
			setXmlParseCallback(callback);
		}

		protected void start() throws XmlPullParserException, IOException {
			startParse();
		}
	}

}
