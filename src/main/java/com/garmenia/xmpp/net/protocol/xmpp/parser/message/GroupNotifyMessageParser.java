/*
 * Builds a Notify from a group or friend notification stanza and routes it to the XmppListener
 * method for its kind. The root message tag fixes the notification kind from its action attribute.
 * Later request, invite and friend tags fill the Notify differently depending on that kind, so
 * they rely on the root tag being seen first. When the document ends, onCallback stamps the type,
 * group flag, state text and current time onto the Notify. It then wraps the Notify in an IQ and
 * calls the listener method matching the kind.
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

public class GroupNotifyMessageParser extends BaseParser implements BaseXmlParser.XmlParseCallback{
	
	private NotifyXmlParser mParser;
	private Notify notify;
	/**
	 * The DEFAULT initializer is overwritten with null in the constructor, so type stays null
	 * unless an action attribute matches a known value.
	 */
	private NotifyType type =NotifyType.DEFAULT;
	/**
	 * Value of the root type attribute; friend actions become notification kinds only when it
	 * equals sns.
	 */
	private String type_text;
	private String action;
	/**
	 * Action attribute of the friend element, kept apart from the root action so the two do not
	 * overwrite each other.
	 */
	private String action_f;
	private String process;
	public GroupNotifyMessageParser(String stream,XmppListener mListener) {
		this.stream=stream;
		type=null;
		this.mListener = mListener;
		notify = new Notify();
		try {
			mParser = new NotifyXmlParser(stream, this);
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
	public void onTagStart(String name) {
		Mylog.d("节点开始了: " + name);
		// The root element carries the id and the action that decides the notification kind; child
		// tags processed later read type to choose which attributes to keep.
		if (name.equals("message")) {
			notify.setId(mParser.getAttValue("id"));
			type_text = mParser.getAttValue("type");
			action = mParser.getAttValue("action");
			process = mParser.getAttValue("process");
			if (action != null) {
				if (action.equals("invite")) {
					//群邀请
					this.type = NotifyType.NOTIFY_invite;
				}
				else if (action.equals("inviteprocess")) {
					//群邀请
					this.type = NotifyType.NOTIFY_inviteprocess;
				}
				else if (action.equals("requestprocess")) {
					//群申请
					this.type = NotifyType.NOTIFY_requestprocess;
				}
				else if (action.equals("joinrequest")) {
					//群申请
					this.type = NotifyType.NOTIFY_joinrequest;
				}
			}
			if (name.equals("invite")) {
				try {
					String gid = mParser.getAttributes("gid").toString();
					String gavatar = mParser.getAttributes("gavatar").toString();
					String gname = mParser.getAttributes("gname").toString();
					String uid = mParser.getAttributes("uid").toString();
		
					notify.setGid(gid);
					notify.setGavatar(gavatar);
					notify.setGname(gname);
					notify.setUid(uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if (name.equals("request")) {
			// A processed join request keeps group fields plus a state text chosen by the process
			// attribute, where agree, refuse and anything else each map to a fixed text. Any other
			// kind treats the element as a new request and keeps the requester's id, name and
			// avatar.
			if (this.type == NotifyType.NOTIFY_requestprocess) {
				notify.setGid(mParser.getAttValue("gid"));
				notify.setGavatar(mParser.getAttValue("gavatar"));
				notify.setGname(mParser.getAttValue("gname"));
				notify.setPost(mParser.getAttValue("post"));
				String result = mParser.getAttValue("process");
				if ("agree".equals(result)) {
					notify.setState("已同意");
		        }
		        else if ("refuse".equals(result)) {
		        	notify.setState("已拒绝");
		        }
		        else {
		        	notify.setState("未处理");
		        }
			}else {
				
				notify.setGid(mParser.getAttValue("gid"));
				notify.setAvatar(mParser.getAttValue("avatar"));
				notify.setGavatar(mParser.getAttValue("gavatar"));
				notify.setGname(mParser.getAttValue("gname"));
				notify.setUid(mParser.getAttValue("requestid"));
				notify.setName(mParser.getAttValue("requestname"));
				notify.setPost(mParser.getAttValue("post"));
			}
		}
		else if (name.equals("friend")) {
			// Personal notification kinds are decided here, from the friend element's own action,
			// and they replace any kind set by the root tag.
			action_f = mParser.getAttValue("action");
			notify.setUid(mParser.getAttValue("uid"));
			notify.setAvatar(mParser.getAttValue("avatar"));
			notify.setName(mParser.getAttValue("name"));
			if (action_f != null) {
				if (type_text != null && type_text.equals("sns")) {
					if (action_f.equals("request")) {
						//个人申请
						this.type = NotifyType.NOTIFY_personalrequest;
					}else if (action_f.equals("refuse")) {
						//拒绝申请
						this.type = NotifyType.NOTIFY_personalrequestrefuse;
					}else if (action_f.equals("agree")) {
						//同意个人申请
						this.type = NotifyType.NOTIFY_personalrequestagree;
					}else if (action_f.equals("delete")) {
						//删除申请
						this.type = NotifyType.NOTIFY_personalrequestdelete;
					}
				}
			}
		}
		else if (name.equals("invite")) {
			// The invite element is read three ways: an invitation keeps the inviter's id and
			// name, a processed invite keeps the responder and a result state, and a join request
			// keeps the requester. For any other type the element is ignored.
			if (type == NotifyType.NOTIFY_invite) {
			notify.setGid(mParser.getAttValue("gid"));
			notify.setGavatar(mParser.getAttValue("gavatar"));
			notify.setGname(mParser.getAttValue("gname"));
			notify.setUid(mParser.getAttValue("inviterid"));
			notify.setName(mParser.getAttValue("invitername"));
			}else if (type == NotifyType.NOTIFY_inviteprocess) {
				notify.setGid(mParser.getAttValue("gid"));
				notify.setGavatar(mParser.getAttValue("gavatar"));
				notify.setGname(mParser.getAttValue("gname"));
				notify.setUid(mParser.getAttValue("uid"));
				notify.setName(mParser.getAttValue("name"));
				notify.setPost(mParser.getAttValue("post"));
				String result = mParser.getAttValue("process");
				if ("agree".equals(result)) {
					notify.setState("已同意您的邀请");
		        }
		        else if ("refuse".equals(result)) {
		        	notify.setState("已拒绝您的邀请");
		        }
		        else {
		        	notify.setState("未处理");
		        }
			}else if (type == NotifyType.NOTIFY_joinrequest) {
				notify.setGid(mParser.getAttValue("gid"));
				notify.setAvatar(mParser.getAttValue("avatar"));
				notify.setGname(mParser.getAttValue("gname"));
				notify.setUid(mParser.getAttValue("requestid"));
				notify.setName(mParser.getAttValue("requestname"));
				notify.setPost(mParser.getAttValue("post"));
			}
		}
		else if (name.equals("post")) {
			try {
				// The post text read here can be replaced later: onCallback rewrites post for join
				// requests, invitations and friend refusals or agreements.
				notify.setPost(mParser.readText());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTagEnd(String name) {

	}

	@Override
	public void onDocumentStart() {
		
	}

	@Override
	public void onDocumentEnd() {
		onCallback();
	}
	private void onCallback() {
		// A null type means nothing is dispatched, which also keeps the switch below from
		// receiving null.
		if (type == null || type.equals("error")) {
			if (mListener != null) {
			}
		} else {
			if (mListener != null) {
				// Each case fills the same Notify, wraps it in a new IQ and calls exactly one
				// listener method, so one stanza produces at most one event.
				IQ iq = new IQ();
				switch (type) {
				case NOTIFY_joinrequest:
					notify.setType(type);
					notify.setState("同意");
					notify.setGroupNotify(true);
					// Post is composed from the parsed names; for a requester named A and group G
					// it becomes A, then the fixed join text, then a dash and G.
					notify.setPost(notify.getName() + "申请加入群-"+notify.getGname());
					// The date is the time of parsing on this device, not a value from the stanza.
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_joinrequest(iq);
					break;
				case NOTIFY_invite:
					notify.setType(type);
					notify.setState("同意");
					notify.setGroupNotify(true);
					notify.setPost(notify.getName() + "邀请你加入群-"+notify.getGname() );
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_invite(iq);
					break;
				case NOTIFY_inviteprocess:
					notify.setType(type);
					notify.setGroupNotify(true);
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_inviteprocess(iq);
					break;
				case NOTIFY_requestprocess:
					notify.setType(type);
					notify.setGroupNotify(true);
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_requestprocess(iq);
					break;
				case NOTIFY_personalrequest:
					notify.setType(type);
					notify.setState("同意");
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
					notify.setState("");
					notify.setGroupNotify(false);
					notify.setDate(new Date().getTime());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_personalrequestdelete(iq);
					break;
				// DEFAULT and any kind without a case produce no listener call.
				default:
					break;
				}
			}
		}
	}

	/**
	 * Inner parser that binds the stream and this callback to BaseXmlParser's setup and parse
	 * loop.
	 */
	protected class NotifyXmlParser extends BaseXmlParser{

		protected NotifyXmlParser(String mstream,
				XmlParseCallback mcallback) throws XmlPullParserException {
			super();
			createParser(mstream);
			setXmlParseCallback(mcallback);
		}
		
		protected void start() throws XmlPullParserException, IOException {
				startParse();
		}
		
		
	}

}
