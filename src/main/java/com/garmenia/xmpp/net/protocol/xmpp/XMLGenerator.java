/*
 * Writes all output into one StringBuilder and keeps a list of open tag names as a stack. The
 * inStartTag flag records whether the last '<name' still lacks its closing '>'. Calls must follow
 * the order startTag, attributes, then text or child tags, then a matching endTag. getXml may be
 * called at any time and returns whatever has been written so far, even if elements are still
 * open.
 */
package com.garmenia.xmpp.net.protocol.xmpp;

import java.util.ArrayList;

/**
 * xml报文生成. Builds one element tree as text: startTag opens an element, attribute adds to the
 * element just opened (before any child or text), text adds escaped character data and endTag
 * closes the innermost open element (as &lt;x/&gt; when it is still empty). Attribute values are
 * single-quoted. A null text is written as nothing, and an attribute with a null value is left
 * out.
 */
public class XMLGenerator {

    private StringBuilder xml = new StringBuilder();
    private ArrayList<String> tags = new ArrayList<String>();
    /** The last start tag is still open for attributes. */
    private boolean inStartTag = false;

    public XMLGenerator() {
    }

    public void startTag(String name) {
        closeStartTag();
        xml.append('<').append(name);
        tags.add(name);
        inStartTag = true;
    }

    /**
     * Must directly follow startTag or another attribute, because inStartTag is not checked; once
     * text or a child has been written, the attribute text lands inside the element content.
     */
    public void attribute(String name, String value) {
        if (value == null) {
            return;
        }
        xml.append(' ').append(name).append("='").append(escape(value)).append('\'');
    }

    public void text(String text) {
        closeStartTag();
        if (text != null) {
            xml.append(escape(text));
        }
    }

    public void endTag() {
        // Pops the innermost open name; calling endTag with no open element makes remove(-1) throw
        // IndexOutOfBoundsException.
        String name = tags.remove(tags.size() - 1);
        // True only if nothing was written since startTag: startTag("a") then endTag() gives <a/>,
        // but startTag("a"), text(null), endTag() gives <a></a>, because text closes the start tag
        // even for null.
        if (inStartTag) {
            xml.append("/>");
            inStartTag = false;
        } else {
            xml.append("</").append(name).append('>');
        }
    }

    public String getXml() {
        return xml.toString();
    }

    private void closeStartTag() {
        if (inStartTag) {
            xml.append('>');
            inStartTag = false;
        }
    }

    /**
     * Escapes all five predefined entities, both quote kinds included, so the same output is valid
     * in text and inside the single-quoted attribute values.
     */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
}
