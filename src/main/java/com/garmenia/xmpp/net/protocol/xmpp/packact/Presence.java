/*
 * Holds a presence packet's type, fixed by the constructor, and its sender jid, set later; the
 * enum constants are lower-case, so name() gives the lower-case text that PresenceParser reports.
 */
package com.garmenia.xmpp.net.protocol.xmpp.packact;

/**
 * Presence包: its type and the sender.
 */
public class Presence {

    public enum PresenceType {
        available, error, subscribe, subscribed, unavailable, unsubscribe, unsubscribed
    }

    private PresenceType type;
    private String from;

    public Presence(PresenceType type) {
        this.type = type;
    }

    public PresenceType getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
