/*
 * Fills a caller-supplied Message from one message stanza's XML and reports it to an XmppListener.
 * The constructor wraps the stream in an inner pull parser whose callbacks come back to this
 * object. startParseMessage drives the parse, and onTagStart copies each recognised element's text
 * or attribute into the Message. onDocumentEnd then hands the result on through onCallback. The
 * Message's type must be set before construction, because both the dispatch choice and the
 * handling of link elements read it.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.message;

import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.xmpp.utils.log.Mylog;
import com.garmenia.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 消息解析
 */
public class MessageParser extends BaseParser implements BaseXmlParser.XmlParseCallback {
	/**
	 * Filled in place; this same instance is what the listener receives.
	 */
	private Message msg;
	private MessageXmlParser mParser;
	/**
	 * Snapshot of msg's type taken at construction; onCallback decides on this value, not on the
	 * Message's type after parsing.
	 */
	private MessageType type;

	public MessageParser(Message msg, String stream, XmppListener listener) {
		this.stream = stream;
		this.msg = null;
		this.type = null;
		this.msg = msg;
		this.type = msg.getType();
		this.mListener = listener;
		try {
			// If creating the parser fails, the exception is only printed and mParser stays null.
			this.mParser = new MessageXmlParser(stream, this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	public void startParseMessage() {
		Mylog.d("start parsing message...");
		try {
			// Exceptions are printed and not rethrown, so callers cannot tell a failed parse from
			// a finished one.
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
			if (tag.equals("fromnick")) {
				msg.setFromNick(mParser.readText());
			} else if (tag.equals("body")) {
				msg.setBody(mParser.readText());
			} else if (tag.equals("data")) {
				msg.setBob(mParser.readText());
			} else if (tag.equals("link")) {
				// A link element feeds a different URL field depending on the Message type; for
				// any other type its text is not read.
				if (msg.getType() == MessageType.IMAGE_MSG) {
					msg.setImageUrl(mParser.readText());
				} else if (msg.getType() == MessageType.Voice_MSG) {
					msg.setVoiceUrl(mParser.readText());
				} else if (msg.getType() == MessageType.VIDEO_MSG) {
					msg.setVideoUrl(mParser.readText());
				}
			} else if (tag.equals("smallpicture")) {
				msg.setSmallpicture(mParser.readText());
			} else if (tag.equals("len")) {
				// A non-numeric len throws NumberFormatException, which neither catch below
				// handles, so it leaves this method.
				msg.setDuration(Integer.parseInt(mParser.readText()));
			} else if (tag.equals("id")) {
				msg.setUserShowId(mParser.readText());
			} else if (tag.equals("uid")) {
				msg.setUid(mParser.readText());
			} else if (tag.equals("name")) {
				msg.setName(mParser.readText());
			} else if (tag.equals("avatar")) {
				msg.setAvatar(mParser.readText());
			} else if (tag.equals("messageid")) {
				msg.setMsgIdForRevoke(mParser.readText());
			} else if (tag.equals("delay")) {
				// The timestamp comes from the delay element's stamp attribute and is parsed in
				// the default time zone; text that doesn't fit the pattern is printed as an
				// exception and the date stays unset.
				String date_string = mParser.getAttValue("stamp");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date date = sdf.parse(date_string);
					msg.setDate(date);
				} catch (ParseException e) {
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
		Mylog.d(">>>>>>>>>>>>>>>>>>>>>>>>>on calback" + type);
		// A null type, or one equal to the string "error", sends only the sender and message id to
		// onJxaGetMessageBackEvent; any other type sends the whole Message to onJxaMessageEvent.
		if (type != null && !type.equals("error")) {
			if (mListener != null) {
				mListener.onJxaMessageEvent(msg);
			}
		} else {
			if (mListener != null) {
				mListener.onJxaGetMessageBackEvent(msg.getFrom(),
						msg.getMsgId());
			}
		}
	}

	/**
	 * Binds BaseXmlParser to this stream and callback; start exposes startParse to the outer
	 * class.
	 */
	protected class MessageXmlParser extends BaseXmlParser {
		protected MessageXmlParser(String xml, BaseXmlParser.XmlParseCallback callback)
				throws XmlPullParserException {
			createParser(xml);
			setXmlParseCallback(callback);
		}

		protected void start() throws XmlPullParserException, IOException {
			startParse();
		}
	}

}
