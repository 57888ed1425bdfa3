/*
 * One lazily created instance owns a cached thread pool. start hands each Runnable to that pool,
 * which reuses idle threads and creates new ones when all are busy, so jobs never wait in a queue.
 */
package com.garmenia.reader.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short-lived background jobs on a shared thread pool.
 */
public class TemporaryThreadManager {

    private static TemporaryThreadManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized TemporaryThreadManager get() {
        if (instance == null) {
            instance = new TemporaryThreadManager();
        }
        return instance;
    }

    public void start(Runnable runnable) {
        executor.execute(runnable);
    }
}
