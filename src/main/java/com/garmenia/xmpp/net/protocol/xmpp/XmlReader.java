/*
 * Decodes UTF-8 from the input stream through a 4096-byte buffer, one code point at a time, and
 * turns the result into pull events, keeping only the current name and attributes. next drives
 * everything: it skips leading whitespace and then reads a text run, an end tag, or a start tag
 * with its attributes. Two flags carry state between calls: emptyTag makes the next call return
 * END_TAG at once, and pendingLt replays the '<' consumed while scanning text. Text content has no
 * accessor and can be found only in buf.
 */
package com.garmenia.xmpp.net.protocol.xmpp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * xml报文读取封装, the reader half of XmlWriter. Pulls one event at a time from the socket stream:
 * START_TAG, END_TAG or TEXT. Whitespace between elements is skipped. A self-closing tag such as
 * &lt;x/&gt; gives a START_TAG and then an END_TAG that still carries its name and attributes.
 * Every character read is also appended to buf, so the raw text of a stanza can be handed to the
 * parsers; the caller empties buf when it is done with it.
 */
public class XmlReader {

    public static final int START_DOCUMENT = 0;
    public static final int END_DOCUMENT = 1;
    public static final int START_TAG = 2;
    public static final int END_TAG = 3;
    public static final int TEXT = 4;

    /** Raw text read since the caller last emptied it. */
    StringBuffer buf = new StringBuffer();

    private InputStream is;
    /**
     * Bytes read but not yet decoded lie in inBuf[inPos, inLen); readByte refills the buffer when
     * inPos reaches inLen.
     */
    private byte[] inBuf = new byte[4096];
    private int inPos = 0;
    private int inLen = 0;

    /**
     * Starts as START_DOCUMENT; next never returns START_DOCUMENT or END_DOCUMENT, because the end
     * of the stream arrives as an exception instead.
     */
    private int type = START_DOCUMENT;
    private String name;
    private HashMap<String, String> attributes = new HashMap<String, String>();
    /** The last start tag was written as <x/>, so its END_TAG is due on the next call. */
    private boolean emptyTag = false;
    /** A '<' already read at the end of a text event. */
    private boolean pendingLt = false;

    public XmlReader(InputStream in) {
        this.is = in;
    }

    public void close() {
        try {
            is.close();
        } catch (IOException e) {
        }
    }

    public int getType() {
        return type;
    }

    /**
     * The tag name of the current START_TAG or END_TAG, null for text.
     */
    public String getName() {
        return name;
    }

    public String getAttribute(String attName) {
        return attributes.get(attName);
    }

    /**
     * Reads the next event. The end of the stream throws an IOException.
     */
    public int next() throws IOException {
        // Returns before clearing, so the END_TAG of <x/> still reports the start tag's name and
        // attributes.
        if (emptyTag) {
            emptyTag = false;
            type = END_TAG;
            return type;
        }
        // Cleared before every real read, so a TEXT event reports a null name and no attributes.
        name = null;
        attributes.clear();

        int c;
        // The '<' was already consumed and added to buf by the previous text scan, so it is reused
        // instead of read again.
        if (pendingLt) {
            pendingLt = false;
            c = '<';
        } else {
            c = getNextCharacter();
            // Every code point at or below U+0020 is skipped here, control characters included;
            // this skip is bypassed when pendingLt is set.
            while (c <= ' ') {
                c = getNextCharacter();
            }
        }

        // The text is scanned but not stored apart from buf; for example "hi<a>" yields TEXT with
        // pendingLt true, and the next call starts at the '<'.
        if (c != '<') {
            // text up to the next tag
            while (c != '<') {
                c = getNextCharacter();
            }
            pendingLt = true;
            type = TEXT;
            return type;
        }

        // The character after '<' decides the event: '/' means an end tag, anything else starts a
        // start-tag name. A declaration such as <?xml version='1.0'?> therefore arrives as a
        // START_TAG named ?xml, with an extra empty attribute named ?.
        c = getNextCharacter();
        if (c == '/') {
            StringBuilder sb = new StringBuilder();
            c = getNextCharacter();
            // Whitespace inside an end tag is dropped, so "</a >" gives the name a.
            while (c != '>') {
                if (c > ' ') {
                    sb.appendCodePoint(c);
                }
                c = getNextCharacter();
            }
            name = sb.toString();
            type = END_TAG;
            return type;
        }

        StringBuilder sb = new StringBuilder();
        // The name stops at whitespace, '/' or '>', so "<a/>" gives the name a with c left on '/'.
        while (c > ' ' && c != '/' && c != '>') {
            sb.appendCodePoint(c);
            c = getNextCharacter();
        }
        name = sb.toString();

        while (true) {
            while (c <= ' ') {
                c = getNextCharacter();
            }
            if (c == '>') {
                break;
            }
            // A '/' anywhere among the attributes marks the tag as empty; the loop still runs on
            // to the closing '>'.
            if (c == '/') {
                emptyTag = true;
                c = getNextCharacter();
                continue;
            }
            StringBuilder attName = new StringBuilder();
            while (c > ' ' && c != '=' && c != '>' && c != '/') {
                attName.appendCodePoint(c);
                c = getNextCharacter();
            }
            while (c <= ' ') {
                c = getNextCharacter();
            }
            // An attribute without '=' is stored with an empty value, and c already holds the next
            // character, which the loop takes up again.
            if (c != '=') {
                attributes.put(attName.toString(), "");
                continue;
            }
            c = getNextCharacter();
            while (c <= ' ') {
                c = getNextCharacter();
            }
            // Whatever follows '=' is used as the quote, single or double, and the value runs to
            // the next identical character; so x="a'b" gives a'b, but a value cannot contain its
            // own quote character raw.
            int quote = c;
            StringBuilder value = new StringBuilder();
            c = getNextCharacter();
            while (c != quote) {
                value.appendCodePoint(c);
                c = getNextCharacter();
            }
            // Entities are decoded only in attribute values; text keeps its entities exactly as
            // they appear in buf.
            attributes.put(attName.toString(), unescape(value.toString()));
            c = getNextCharacter();
        }
        type = START_TAG;
        return type;
    }

    /**
     * Reads one character (UTF-8) from the stream and appends it to buf.
     */
    public int getNextCharacter() throws IOException {
        // The lead byte picks the length: below 0x80 one byte, 110xxxxx two, 1110xxxx three,
        // anything else four. For example 0xE4 0xBD 0xA0 gives (0x4<<12)|(0x3D<<6)|0x20 = 0x4F60.
        // Continuation bytes are masked without checking their top bits.
        int b = readByte();
        int c;
        if (b < 0x80) {
            c = b;
        } else if ((b & 0xE0) == 0xC0) {
            c = ((b & 0x1F) << 6) | (readByte() & 0x3F);
        } else if ((b & 0xF0) == 0xE0) {
            c = ((b & 0x0F) << 12) | ((readByte() & 0x3F) << 6) | (readByte() & 0x3F);
        } else {
            c = ((b & 0x07) << 18) | ((readByte() & 0x3F) << 12) | ((readByte() & 0x3F) << 6)
                    | (readByte() & 0x3F);
        }
        // Every decoded code point, markup and whitespace included, is mirrored into buf, which
        // keeps growing until the caller empties it.
        buf.appendCodePoint(c);
        return c;
    }

    private int readByte() throws IOException {
        if (inPos >= inLen) {
            // read may return fewer bytes than asked for; any positive count is used as it stands.
            inLen = is.read(inBuf, 0, inBuf.length);
            inPos = 0;
            // A count of -1 or 0 ends the stream with an EOFException, and inLen is reset so the
            // buffer never counts -1 bytes.
            if (inLen <= 0) {
                inLen = 0;
                throw new EOFException("end of stream");
            }
        }
        // Masking with 0xFF turns the signed byte into 0..255, so b < 0x80 in getNextCharacter
        // matches only ASCII.
        return inBuf[inPos++] & 0xFF;
    }

    private static String unescape(String s) {
        // Fast path: a value without '&' is returned unchanged.
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char ch = s.charAt(i);
            // end is the first ';' at or after i; an '&' with no later ';' is copied as a plain
            // character.
            int end = s.indexOf(';', i);
            if (ch == '&' && end > i) {
                String ent = s.substring(i + 1, end);
                if (ent.equals("lt")) {
                    sb.append('<');
                } else if (ent.equals("gt")) {
                    sb.append('>');
                } else if (ent.equals("amp")) {
                    sb.append('&');
                } else if (ent.equals("quot")) {
                    sb.append('"');
                } else if (ent.equals("apos")) {
                    sb.append('\'');
                } else if (ent.startsWith("#x")) {
                    // Numeric references: &#x41; and &#65; both give A. A body that is not a
                    // number throws NumberFormatException, which propagates out of next.
                    sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
                } else if (ent.startsWith("#")) {
                    sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
                } else {
                    // Unknown entity names are copied through with their '&' and ';', so &nbsp;
                    // stays as written.
                    sb.append(s, i, end + 1);
                }
                i = end + 1;
            } else {
                sb.append(ch);
                i++;
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "XmlReader[type=" + type + ", name=" + name + ", attributes=" + attributes + "]";
    }
}
