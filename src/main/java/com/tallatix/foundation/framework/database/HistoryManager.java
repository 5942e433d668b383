/*
 * Keeps a history of downloads in the download database. Each write, and each load of the full or
 * completed list, runs as a task on one background thread, so tasks run one at a time in the order
 * they were submitted. Only downloads whose visible flag is set are saved, updated or deleted;
 * others are ignored. After every task the worker sleeps 10 ms, spacing out database work.
 */
package com.tallatix.foundation.framework.database;

import android.content.Context;

import com.tallatix.foundation.framework.download.DownloadInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Utils for history
 */
public final class HistoryManager {

    private static HistoryManager instance;

    private final ExecutorService executor;
    private final DataStore store;

    /**
     * Builds the single instance on the first call, passing on only the application context rather
     * than the caller's.
     */
    public static HistoryManager getInstance(final Context context) {
        if (instance == null) {
            instance = new HistoryManager(context.getApplicationContext());
        }
        return instance;
    }

    private HistoryManager(Context context) {
        store = DownloadDatabaseHelper.getInstance(context.getApplicationContext());
        executor = Executors.newSingleThreadExecutor();
    }

    public void save(final DownloadInfo download) {
        if (download.visible) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    store.addDownload(download);
                    throttle();
                }
            });
        }
    }

    public void delete(final DownloadInfo download) {
        if (download.visible) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    store.removeDownload(download);
                    throttle();
                }
            });
        }
    }

    public void update(final DownloadInfo download) {
        if (download.visible) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    store.updateDownload(download);
                    throttle();
                }
            });
        }
    }

    /**
     * The callback receives the list on the worker thread, not the caller's, and runs before the
     * next queued task starts.
     */
    public void loadAll(final Callback<List<DownloadInfo>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<DownloadInfo> list = store.getAllDownloads();
                callback.accept(list);
                throttle();
            }
        });
    }

    public void loadCompleted(final Callback<List<DownloadInfo>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<DownloadInfo> list = store.getCompletedDownloads();
                callback.accept(list);
                throttle();
            }
        });

    }

    /**
     * Unlike the other methods this runs on the calling thread, so it can see the store before
     * queued saves have run.
     */
    public DownloadInfo findByFileUrl(final String fileUrl) {
        return store.findByFileUrl(fileUrl);
    }

    private void throttle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
    }
}
