/*
 * Reads a HongBaoNotify stanza, collecting the gid, gameid and status element texts, and hands the
 * result to the listener. The constructor builds an inner BaseXmlParser subclass over a copy of
 * the stream, with this object registered as its callback. startParsePresence runs the parse.
 * onTagStart fills fields as the tags arrive, and onDocumentEnd delivers the object.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.message;

import com.garmenia.xmpp.bean.HongBaoNotify;
import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.xmpp.utils.log.Mylog;
import com.garmenia.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class HongBaoNotifyParser extends BaseParser implements BaseXmlParser.XmlParseCallback {

	private PresenceXmlParser mParser;
	private HongBaoNotify notify;

	public HongBaoNotifyParser(String stream, XmppListener mListener) {
		// The stream is copied into a new String before it is stored and parsed.
		this.stream = new String(stream);
		this.notify = new HongBaoNotify();
		this.mListener = mListener;
		try {
			mParser = new PresenceXmlParser(this.stream, this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	public void startParsePresence() {
		Mylog.d("start parsing presence...");
		try {
			mParser.start();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Mylog.d("presence parse done!");
	}

	@Override
	public void onTagStart(String name) {
		Mylog.d("节点开始了: " + name);
		try {
			if (name.equals("gid")) {
				notify.setGid(mParser.readText());
			} else if (name.equals("gameid")) {
				notify.setGameid(mParser.readText());
			}else if (name.equals("status")) {
				// Status must be integer text; a parse failure is caught by the broad catch below,
				// so status keeps its previous value.
				notify.setStatus(Integer.parseInt(mParser.readText()));
			}

		} catch (Exception e) {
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
		// The notify is delivered whenever a listener is set, even if no gid, gameid or status tag
		// was found.
		if (mListener != null) {
			mListener.hongBaoNotify(notify);
		}
	}

	/**
	 * Inner parser that gives the outer class access to BaseXmlParser's protected createParser and
	 * startParse.
	 */
	protected class PresenceXmlParser extends BaseXmlParser {
		protected PresenceXmlParser(String xml, XmlParseCallback callback)
				throws XmlPullParserException {
			super();
			createParser(xml);
			setXmlParseCallback(callback);
		}

		protected void start() throws XmlPullParserException, IOException {
			startParse();
		}
	}

}
