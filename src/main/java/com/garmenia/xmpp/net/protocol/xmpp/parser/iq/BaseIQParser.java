/*
 * Base for IQ parsers that build a pull parser over one stanza's XML and route its events by IQ
 * type to a subclass callback. A subclass calls startParse from parseIQPackage. That creates a
 * BaseIqXmlParser, whose start wraps it in an IQParseEventHandler registered as the parse callback
 * and then runs the parse. readText, getAttributes and getAttValue read from that current parser,
 * so they are meaningful only while its callbacks are running.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.iq;

import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQType;
import com.garmenia.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.xmpp.utils.log.Mylog;
import com.garmenia.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseIQParser extends BaseParser implements IQPackageCallback{
	
	protected IQType mIqType = IQType.RESULT;
	protected XmppListener mListener;
	protected final String ERROR_CODE_TAG = "error"; 
	protected BaseIqXmlParser mParser;
	
	public BaseIQParser(){
		
	}
	
	
	@Override
	public void  parseIQPackage(IQ packact, String stream,
			XmppListener listener) throws Exception {
	}
	
	/**
	 * Exceptions from building or running the parser are logged and swallowed, so a malformed
	 * stream ends silently without notifying the subclass.
	 */
	protected void startParse(IQ packact, String stream, IQParseEventHandler.IQXmlParseEventCallback callback){
		try {
			mParser = new BaseIqXmlParser(stream, packact.getType(), callback);
			mParser.start();
		} catch (Exception e) {
			e.printStackTrace();
			Mylog.e(e.toString());
		}
	}
	
	
	
	/**
	 * Returns null instead of throwing when reading the element text fails.
	 */
	protected String readText(){
		String result = null;
		try {
			result= mParser.readText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected ArrayList<String> getAttributes(String tag) throws XmlPullParserException, IOException{
		return mParser.getAttributes(tag);
	}
	
	protected String getAttValue(String att){
		return mParser.getAttValue(att);
	}

	
	public abstract void onCallback();
	
	protected class BaseIqXmlParser extends BaseXmlParser {

		protected IQType mType;
		private IQParseEventHandler.IQXmlParseEventCallback mCallback;
		
		protected BaseIqXmlParser(String xml, IQType type, IQParseEventHandler.IQXmlParseEventCallback callback) throws XmlPullParserException {
			mType = type;
			mCallback = callback;
			createParser(xml);

		}

		protected void setCallback(IQParseEventHandler.IQXmlParseEventCallback callback){
			mCallback = callback;
		}
		
		protected void start() throws XmlPullParserException, IOException {
			// The handler is registered before parsing starts, so every event is dispatched
			// according to the stanza's IQ type.
			IQParseEventHandler handler = new IQParseEventHandler(this, mType, mCallback);
			setXmlParseCallback(handler);
			handler.startParse();
		}
		
	}
	
}
