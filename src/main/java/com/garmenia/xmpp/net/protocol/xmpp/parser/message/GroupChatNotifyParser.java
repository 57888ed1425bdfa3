/*
 * Fills a caller-supplied GroupMessage from a group-change notification XML string, then passes it
 * to the listener. The constructor builds an inner pull parser over the stream and registers this
 * object as its callback. startParseMessage then runs that parser, so tag events arrive at
 * onTagStart and the end of input arrives at onDocumentEnd. onTagStart copies the old and new
 * group attributes and the gid and body text into the message. onDocumentEnd calls onCallback,
 * which decides from the message type captured at construction whether the listener hears about
 * it.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.message;

import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.xmpp.utils.log.Mylog;
import com.garmenia.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class GroupChatNotifyParser extends BaseParser implements BaseXmlParser.XmlParseCallback {
	private GroupMessageXMLParser gParser;
	private GroupMessage gMessage;
	/**
	 * Message type read once in the constructor; onCallback branches on this snapshot, not on the
	 * message's current type.
	 */
	private MessageType type;

	public GroupChatNotifyParser(GroupMessage msg, String stream,
			XmppListener listener) {
		this.stream = stream;
		gMessage = null;
		type = null;
		gMessage = msg;
		// msg must be non-null here, because getMsgType is called on it without a check.
		type = msg.getMsgType();
		mListener=listener;
		try {
			// Passing this as the callback routes every parse event back into this object's
			// onTagStart and onDocumentEnd.
			this.gParser = new GroupMessageXMLParser(stream,this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} 
	}

	public void startParseMessage() {
		Mylog.d("start parsing message...");
		try {
			gParser.start();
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
		try {

			// For oldgroup only the id attribute is kept, while newgroup also supplies the avatar
			// and name attributes.
			if (name.equals("oldgroup")) {
				gMessage.setOldGroupId(gParser.getAttValue("id"));
			}else if (name.equals("newgroup")) {
				gMessage.setNewGroupId(gParser.getAttValue("id"));
				gMessage.setGcb_newAvater(gParser.getAttValue("avatar"));
				gMessage.setGcb_newName(gParser.getAttValue("name"));
			}else if (name.equals("gid")) {
				// gid and body carry their value as element text, not as attributes, so readText
				// is used instead of getAttValue.
				gMessage.setGid(gParser.readText());
			}else if (name.equals("body")) {
				gMessage.setMsg_text(gParser.readText());
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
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
		// Dispatch happens only once the whole document has been walked, so every field found
		// anywhere in the stanza is already set.
		onCallback();
	}

	private void onCallback() {
		// A null type means the listener is not notified; any other type delivers the filled
		// message through onGroupMessageReciverEvent.
		if (type == null || type.equals("error")) {
			if (mListener != null) {
			}
		} else {
			if (mListener != null) {
				mListener.onGroupMessageReciverEvent(gMessage);
			}
		}
	}
	
	/**
	 * Thin subclass that exposes BaseXmlParser's protected setup and parse steps to the outer
	 * class.
	 */
	protected class GroupMessageXMLParser extends BaseXmlParser{

		protected GroupMessageXMLParser(String mstream,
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
