/*
 * Subclasses feed the stanza text to createParser and install a callback, then call startParse.
 * While an event is being delivered, the callback asks readText, getAttValue and getAttributes
 * about the parser's current position, so these answer usefully only from inside a callback. Each
 * instance holds one parser for one document: createParser must come before startParse, and
 * calling it again replaces the document.
 */
package com.garmenia.xmpp.utils.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Pull-parser base for the stanza parsers. startParse walks the whole document and reports
 * document start, each start tag, each end tag and document end to the callback. A callback may
 * read the text of the current element with readText (the walk then goes on after that element's
 * end tag, which is still reported) or read the current start tag's attributes with getAttValue.
 * The parser is not namespace aware, so xmlns is an ordinary attribute and names keep their
 * prefixes.
 */
public class BaseXmlParser {

    private XmlPullParser mParser;
    private XmlParseCallback mCallback;

    protected void createParser(String xml) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        mParser = factory.newPullParser();
        mParser.setInput(new StringReader(xml));
    }

    protected void setXmlParseCallback(XmlParseCallback callback) {
        mCallback = callback;
    }

    public void startParse() throws XmlPullParserException, IOException {
        // Starts from the parser's current event, which is START_DOCUMENT right after
        // createParser, so onDocumentStart fires once, first.
        int eventType = mParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    if (mCallback != null) {
                        mCallback.onDocumentStart();
                    }
                    break;
                // Without a callback the loop still walks to the end, so a malformed document
                // still throws.
                case XmlPullParser.START_TAG:
                    if (mCallback != null) {
                        mCallback.onTagStart(mParser.getName());
                        // readText in the callback leaves the parser on this element's end tag
                        if (mParser.getEventType() == XmlPullParser.END_TAG) {
                            mCallback.onTagEnd(mParser.getName());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (mCallback != null) {
                        mCallback.onTagEnd(mParser.getName());
                    }
                    break;
                default:
                    break;
            }
            // After a readText, this next() steps past the end tag that was already reported, so
            // that tag is never reported twice.
            eventType = mParser.next();
        }
        // onDocumentEnd fires only when the walk reaches the end; an exception thrown earlier
        // skips it.
        if (mCallback != null) {
            mCallback.onDocumentEnd();
        }
    }

    /**
     * The text of the current element; the parser moves to its end tag.
     */
    public String readText() throws XmlPullParserException, IOException {
        return mParser.nextText();
    }

    /**
     * The value of an attribute of the current start tag, or null.
     */
    public String getAttValue(String att) {
        // A null namespace makes the parser match by name alone, so a prefixed attribute is asked
        // for with its prefix, as in xmlns:x.
        return mParser.getAttributeValue(null, att);
    }

    /**
     * The attribute names of the current start tag when it is named tag, otherwise an empty list.
     */
    public ArrayList<String> getAttributes(String tag) throws XmlPullParserException, IOException {
        ArrayList<String> list = new ArrayList<String>();
        // Example: during onTagStart("item") for <item id="1" type="a">, getAttributes("item")
        // gives [id, type]. Asked for any other tag, or at an end tag, it gives an empty list.
        if (mParser.getEventType() == XmlPullParser.START_TAG && tag != null
                && tag.equals(mParser.getName())) {
            for (int i = 0; i < mParser.getAttributeCount(); i++) {
                list.add(mParser.getAttributeName(i));
            }
        }
        return list;
    }

    public interface XmlParseCallback {
        public void onTagStart(String tag);

        public void onTagEnd(String tag);

        public void onDocumentStart();

        public void onDocumentEnd();
    }
}
