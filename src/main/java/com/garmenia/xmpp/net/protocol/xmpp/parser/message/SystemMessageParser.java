/*
 * Fills a caller-supplied SystemMessage from a system message's XML and hands it to the listener's
 * systemMessageEvent when the document ends. The constructor wraps the stream in an inner pull
 * parser that calls back into this object. startParseMessage runs it, and onTagStart copies title,
 * body, value, datetime and type into the message.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.message;

import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.xmpp.utils.log.Mylog;
import com.garmenia.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 系统消息解析
 */
public class SystemMessageParser extends BaseParser implements BaseXmlParser.XmlParseCallback {
	private SystemMessage gMessage;
	private SystemMessageXMLParser gParser;

	public SystemMessageParser(SystemMessage mSystemMessage, String stream,
			XmppListener listener) {
		this.stream = stream;
		this.gMessage = mSystemMessage;
		this.mListener = listener;
		try {
			// A failure here is only printed, leaving gParser null.
			this.gParser = new SystemMessageXMLParser(this.stream, this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	public void startParseMessage() {
		Mylog.d("start parsing message...");
		try {
			// Exceptions are printed and not rethrown, so callers get no sign of a failed parse.
			gParser.start();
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
			if (tag.equals("title")) {
				gMessage.setTitle(gParser.readText());
			} else if (tag.equals("body")) {
				gMessage.setBody(gParser.readText());
			} else if (tag.equals("value")) {
				gMessage.setValue(gParser.readText());
			} else if (tag.equals("datetime")) {
				// A non-numeric datetime throws NumberFormatException, which the catches below do
				// not handle.
				gMessage.setDatetime(Long.parseLong(gParser.readText()));
			} else if (tag.equals("type")) {
				// The type text maps to a SystemMsgType; unrecognised or null text becomes OTHER,
				// since the literal is the receiver of each equals call.
				String type = gParser.readText();
				if ("show".equals(type)) {
					gMessage.setMsgType(SystemMessage.SystemMsgType.SHOW);
				} else if ("userwork".equals(type)) {
					gMessage.setMsgType(SystemMessage.SystemMsgType.USERWORK);
				} else if ("like".equals(type)) {
					gMessage.setMsgType(SystemMessage.SystemMsgType.LIKE);
				} else if ("wallet".equals(type)) {
					gMessage.setMsgType(SystemMessage.SystemMsgType.WALLET);
				} else if ("question".equals(type)) {
					gMessage.setMsgType(SystemMessage.SystemMsgType.QUESTION);
				} else {
					gMessage.setMsgType(SystemMessage.SystemMsgType.OTHER);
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
		// The message goes out even if some elements were absent, with those fields left as the
		// caller supplied them.
		if (mListener != null) {
			this.mListener.systemMessageEvent(gMessage);
		}
	}

	/**
	 * Binds BaseXmlParser to this stream and callback; start runs startParse.
	 */
	protected class SystemMessageXMLParser extends BaseXmlParser {
		protected SystemMessageXMLParser(String xml, BaseXmlParser.XmlParseCallback callback)
				throws XmlPullParserException {
			createParser(xml);
			setXmlParseCallback(callback);
		}

		protected void start() throws XmlPullParserException, IOException {
			startParse();
		}
	}

}
