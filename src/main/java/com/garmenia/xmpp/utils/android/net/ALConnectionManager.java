/*
 * Keeps one process-wide list of network listeners and fans out connection-up and connection-down
 * events to them. Only classes in this package can raise the events, and registration and
 * notification share the class lock.
 */
package com.garmenia.xmpp.utils.android.net;

import java.util.ArrayList;

/**
 * 网络状态变化的监听管理. ALNetworkReceiver reports each change here and every registered
 * listener is told.
 */
public class ALConnectionManager {

    public enum ALConnectionType {
        WIFI, MOBILE, OTHER
    }

    private static final ArrayList<ALNetworkChangedListener> listeners = new ArrayList<ALNetworkChangedListener>();

    public static synchronized void AddNetworkChangedListener(ALNetworkChangedListener listener) {
        // Null and already-registered listeners are ignored, so each listener is told once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeNetworkChangedListener(ALNetworkChangedListener listener) {
        listeners.remove(listener);
    }

    static void notifyDataConnectionEstablished(ALConnectionType type) {
        ArrayList<ALNetworkChangedListener> copy;
        // Listeners are called on a snapshot taken under the lock but outside it, so a listener
        // can add or remove itself from its callback without a ConcurrentModificationException. A
        // listener removed during a round still gets that round's call.
        synchronized (ALConnectionManager.class) {
            copy = new ArrayList<ALNetworkChangedListener>(listeners);
        }
        for (ALNetworkChangedListener listener : copy) {
            listener.onDataConnectionEstablished(type);
        }
    }

    static void notifyDataConnectionLost() {
        ArrayList<ALNetworkChangedListener> copy;
        synchronized (ALConnectionManager.class) {
            copy = new ArrayList<ALNetworkChangedListener>(listeners);
        }
        for (ALNetworkChangedListener listener : copy) {
            listener.onDataConnectionLost();
        }
    }
}
