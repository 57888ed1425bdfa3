/*
 * Parses one presence stanza's text with a pull parser and reports the sender's status through
 * XmppListener once parsing ends. The constructor builds the inner PresenceXmlParser,
 * startParsePresence runs it, and the parser calls back onTagStart during the pass and
 * onDocumentEnd at the end. The show text is kept in a field between those two callbacks. Parse
 * exceptions are printed and not rethrown.
 */
package com.garmenia.xmpp.net.protocol.xmpp.parser.presence;

import com.garmenia.xmpp.net.protocol.xmpp.listener.XmppListener;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Presence;
import com.garmenia.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.xmpp.utils.log.Mylog;
import com.garmenia.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Presence解析: reads the show element and reports the sender's status at document end. Without
 * a show element the presence type is reported.
 */
public class PresenceParser extends BaseParser implements BaseXmlParser.XmlParseCallback {
    private Presence presence;
    private PresenceXmlParser mParser;
    private String show;

    public PresenceParser(Presence presence, String stream, XmppListener listener) {
        this.stream = stream;
        this.presence = presence;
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
        try {
            if (tag.equals("show")) {
                // Only show is read and other children are ignored; if several show elements
                // appear, the last one wins.
                show = mParser.readText();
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
        if (mListener != null) {
            // show text takes precedence. Without it the enum name is used, so type unavailable
            // with no show gives the status "unavailable"; with neither, the status is null.
            String status = show;
            if (status == null && presence.getType() != null) {
                status = presence.getType().name();
            }
            // The sender comes from the Presence passed in, not from the parsed text, so the
            // caller must have called setFrom beforehand.
            mListener.onJxaStatusEvent(presence.getFrom(), status);
        }
    }

    /**
     * Thin subclass that creates the pull parser over the given text, registers the outer parser
     * as its callback, and offers start to run startParse.
     */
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
