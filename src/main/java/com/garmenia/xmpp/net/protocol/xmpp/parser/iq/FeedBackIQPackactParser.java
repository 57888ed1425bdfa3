/*
 * Parses a feedback IQ by handing its stream to the base parser, with itself as the event
 * callback. In a result stanza, each start tag's attribute names and values are written to the
 * error log. In an error stanza, each start tag logs a fixed message. At document end it calls
 * onCallback, whose body here is empty.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.iq;

import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.utils.log.Mylog;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class FeedBackIQPackactParser extends BaseIQParser implements IQParseEventHandler.IQXmlParseEventCallback{

	@Override
	public void parseIQPackage(IQ packact, String stream, XmppListener listener)
			throws Exception {
		this.mListener = listener;
		startParse(packact, stream, this);
	}
	
	
	@Override
	public void processErrorStartTag(String tag) {
		Mylog.e("出现错误");
	}

	@Override
	public void processSetStartTag(String tag) {
		
	}

	@Override
	public void processGetStartTag(String tag) {
		
	}

	@Override
	public void processResultStartTag(String tag) {
		// Starts as an empty list, so if reading the attributes throws, the loop below runs zero
		// times.
		ArrayList<String> atts = new ArrayList<String>();
		try {
			atts = getAttributes(tag);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		for(String att : atts){
			Mylog.e("属性有: "+ att + " value为: " + getAttValue(att));
		}
		
	}

	@Override
	public void processEndTag(String tag) {
		
	}

	@Override
	public void processStartDocument() {
		
	}

	@Override
	public void processEndDocument() {
		onCallback();
	}

	@Override
	public void onCallback() {
		
	}
	

}
