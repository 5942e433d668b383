/*
 * Lazily created singleton that owns one fixed pool of three threads. execute hands each task to
 * that pool, where at most three run at once and the rest wait in the pool's queue.
 */
package com.tallatix.foundation.framework.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs download tasks on a small shared pool of background threads.
 */
public final class DownloadExecutor {
    private static DownloadExecutor instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static synchronized DownloadExecutor getInstance() {
        if (instance == null) {
            instance = new DownloadExecutor();
        }
        return instance;
    }

    private DownloadExecutor() {
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
