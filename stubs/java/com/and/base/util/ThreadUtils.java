/* Stand-in for the private base library's background executor.
 * One worker thread, first in first out: ChatActivity queues its XMPP login (followed by a
 * 2.5 s sleep) and its message sends here, and they must run in the order they were queued. */
package com.and.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadUtils {

    private static ThreadUtils instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "base-worker");
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadUtils() {
    }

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
