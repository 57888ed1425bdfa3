/*
 * Adapts the generic XML parse callback to IQ-type-aware events. Registered on a BaseXmlParser, it
 * sends each start tag to the callback method for the stanza's IQ type. End tags and document
 * start and end are forwarded whatever the type. It also gives callers the parser's text and
 * attribute readers, turning read failures into null. With a null callback, every event is
 * dropped.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.iq;

import android.text.TextUtils;

import com.garmenia.xmpp.net.protocol.xmpp.packact.IQType;
import com.garmenia.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class IQParseEventHandler implements BaseXmlParser.XmlParseCallback{
	private IQType mType;
	private BaseXmlParser mParser;
	private IQXmlParseEventCallback mCallback;
	
	public IQParseEventHandler(BaseXmlParser parser, IQType type, IQXmlParseEventCallback callback){
		mParser = parser;
		mType = type;
		mCallback = callback;
	}
	
	public void setIQParseEventCallback(IQXmlParseEventCallback callback){
		mCallback = callback;
	}
	
	/**
	 * Returns null when reading fails instead of throwing.
	 */
	public String processText(String tag){
		String result = null;
		try {
			result = mParser.readText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Rejects a null or empty name with IllegalArgumentException before querying the parser.
	 */
	public String getAttValue(String att){
		
		if(TextUtils.isEmpty(att)){
			throw new IllegalArgumentException("att should not null");
		}
		
		return mParser.getAttValue(att);
	}
	
	/**
	 * Returns null if the parser throws, so callers must handle a null list.
	 */
	public ArrayList<String> getAttributes(String tag){
		ArrayList<String>list = null;
			try {
				list = mParser.getAttributes(tag);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return list;
	}
	
	public void startParse() throws XmlPullParserException, IOException{
		mParser.startParse();
	}

	@Override
	public void onTagStart(String tag) {
		// Start tags go to one callback method per IQ type; a type outside these four cases, or a
		// null callback, drops the tag.
		switch (mType) {
		case ERROR:
			if(mCallback != null){
				mCallback.processErrorStartTag(tag);
			}
			break;
		case GET:
			if(mCallback != null){
				mCallback.processGetStartTag(tag);
			}
			break;
		case SET:
			if(mCallback != null){
				mCallback.processSetStartTag(tag);
			}
			break;
		case RESULT:
			if(mCallback != null){
				mCallback.processResultStartTag(tag);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onTagEnd(String tag) {
		if(mCallback != null){
			mCallback.processEndTag(tag);
		}
	}
	
	@Override
	public void onDocumentStart() {
		if(mCallback != null){
			mCallback.processStartDocument();
		}
	}
	
	@Override
	public void onDocumentEnd() {
		if(mCallback != null){
			mCallback.processEndDocument();
		}
	}
	
	
	/**
	 * Implemented by IQ parsers; BaseIQParser passes such an implementation to the handler it
	 * builds.
	 */
	protected interface IQXmlParseEventCallback {
		/**
		 * @param tag 节点名称
		 */
		public void processErrorStartTag(String tag);
		
		
		/**
		 * @param tag 节点名称
		 */
		public void processSetStartTag(String tag);
		
		
		/**
		 * @param tag 节点名称
		 */
		public void processGetStartTag(String tag);
		
		/**
		 * @param tag 节点名称
		 */
		public void processResultStartTag(String tag);
		
		/**
		 * @param tag 节点名称
		 */
		public void processEndTag(String tag);
		
		public void processStartDocument();
		
		public void processEndDocument();
	}

	
	
}
