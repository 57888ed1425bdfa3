/*
 * Builds a PlazanotifyBean from one plaza notification's XML and passes it to the listener's
 * plazaNotify when the document ends. The constructor seeds the bean's type from its argument.
 * startParsePresence then runs an inner pull parser that calls onTagStart for each element,
 * copying reqid, msg and type text into the bean.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.message;

import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.xmpp.utils.log.Mylog;
import com.garmenia.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 广场通知解析
 */
public class PlazaParser extends BaseParser implements BaseXmlParser.XmlParseCallback {
	private PlazanotifyBean notify;
	private PresenceXmlParser mParser;

	public PlazaParser(String type, String stream, XmppListener listener) {
		// The inner parser reads from this copy of the stream.
		this.stream = new String(stream);
		this.notify = new PlazanotifyBean();
		notify.setType(type);
		this.mListener = listener;
		try {
			this.mParser = new PresenceXmlParser(this.stream, this);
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
	public void onTagStart(String tag) {
		Mylog.d("节点开始了: " + tag);
		try {
			if (tag.equals("reqid")) {
				notify.setReqid(mParser.readText());
			} else if (tag.equals("msg")) {
				notify.setMsg(mParser.readText());
			} else if (tag.equals("type")) {
				// A type element overrides the type given to the constructor.
				notify.setType(mParser.readText());
			}
		} catch (Exception e) {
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
		// The bean is sent even if no element matched, carrying only the constructor's type.
		if (mListener != null) {
			mListener.plazaNotify(notify);
		}
	}

	protected class PresenceXmlParser extends BaseXmlParser {
		protected PresenceXmlParser(String xml, BaseXmlParser.XmlParseCallback callback)
				throws XmlPullParserException {
			createParser(xml);
			setXmlParseCallback(callback);
		}

		protected void start() throws XmlPullParserException, IOException {
			startParse();
		}
	}

}
