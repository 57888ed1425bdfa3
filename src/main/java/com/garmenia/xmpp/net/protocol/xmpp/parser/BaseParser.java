/*
 * Holds the stream text, XML reader and listener fields that the parser subclasses share; it has
 * no behaviour of its own.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser;

import com.garmenia.xmpp.net.protocol.xmpp.XmlReader;
import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;

public class BaseParser {
	
	protected String stream;
	protected XmlReader mReader;
	protected XmppListener mListener;
	
	
}
