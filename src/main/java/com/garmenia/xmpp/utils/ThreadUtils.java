/*
 * Gives the module one lazily created, shared executor backed by a single daemon thread named
 * xmpp-worker; callers fetch it with getInstance and queue work with excute.
 */
package com.garmenia.xmpp.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One worker thread for the xmpp module. Tasks run one at a time in the order they were given,
 * so stanzas queued by XmlWriter go out in the order they were written, and logoff runs after them.
 */
public class ThreadUtils {

    private static ThreadUtils instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xmpp-worker");
            // A daemon thread does not keep the JVM alive, so tasks still queued when the process
            // exits may never run.
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadUtils() {
    }

    /**
     * Synchronized so that two first callers cannot each build an instance with its own thread,
     * which would break the one-at-a-time order.
     */
    public static synchronized ThreadUtils getInstance() {
        if (instance == null) {
            instance = new ThreadUtils();
        }
        return instance;
    }

    public void excute(Runnable runnable) {
        executor.execute(runnable);
    }
}
