/*
 * Recognises ping stanzas and reports them to the listener. parseIQPackage saves the stanza's id,
 * from and to, resets type to -1 and then parses. A ping start tag sets type to 0 in a get stanza
 * or 1 in a result stanza. At document end, onJxaGetPingEvent fires only if one of these matched
 * and a listener is set.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.iq;

import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.utils.log.Mylog;

public class XmppPingPackactParser extends BaseIQParser implements IQParseEventHandler.IQXmlParseEventCallback{

	private int type = -1;
	private String id;
	private String from;
	private String to;
	
	@Override
	public void parseIQPackage(IQ packact, String stream,
			XmppListener listener) throws Exception {
		mListener = listener;
		type = -1;
		id = packact.getId();
		from = packact.getFrom();
		to = packact.getTo();
		startParse(packact, stream, this);
		Mylog.d("开始解析");
	}

	@Override
	public void onCallback() {
		if(type != -1 && mListener != null){
			mListener.onJxaGetPingEvent(type, id, from, to);
		}
	}

	@Override
	public void processErrorStartTag(String tag) {
		
	}

	@Override
	public void processSetStartTag(String tag) {
		
	}

	@Override
	public void processGetStartTag(String tag) {
		if(tag.equals("ping")){
			type = 0;
		}
	}

	@Override
	public void processResultStartTag(String tag) {
		if(tag.equals("ping")){
			type = 1;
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

	
	
	
}
