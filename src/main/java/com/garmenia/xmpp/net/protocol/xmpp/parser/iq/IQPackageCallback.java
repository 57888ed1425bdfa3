/*
 * Contract for parsers that take a parsed IQ header, its raw XML stream and a listener to notify.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.iq;

import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;

public interface IQPackageCallback {

	public void parseIQPackage(IQ packact, String stream, XmppListener listener)
			throws Exception;
	
}
