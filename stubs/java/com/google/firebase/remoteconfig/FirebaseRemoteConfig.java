// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: fetch reads the values a console would
// hold from remote_config.properties on the class path; activateFetched puts them in force,
// getBoolean and getLong read them. Keys absent read as false / 0.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private Properties fetched;
    private long fetchedAt;
    private Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Values fetched less than cacheExpirationSeconds ago are kept instead of read again. The task
     * completes on the main thread after this returns.
     */
    public Task fetch(long cacheExpirationSeconds) {
        boolean success = true;
        synchronized (this) {
            if (fetched == null || System.currentTimeMillis() - fetchedAt >= cacheExpirationSeconds * 1000L) {
                Properties values = read();
                if (values == null) {
                    success = false;
                } else {
                    fetched = values;
                    fetchedAt = System.currentTimeMillis();
                }
            }
        }
        final Task task = new Task();
        final boolean result = success;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.complete(result);
            }
        });
        return task;
    }

    private Properties read() {
        InputStream in = FirebaseRemoteConfig.class.getClassLoader().getResourceAsStream("remote_config.properties");
        if (in == null) {
            Log.w("FirebaseRemoteConfig", "remote_config.properties not found");
            return null;
        }
        try {
            Properties values = new Properties();
            values.load(in);
            return values;
        } catch (IOException e) {
            Log.w("FirebaseRemoteConfig", "fetch failed", e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Puts the last fetched values in force; false when there is nothing new to activate. */
    public synchronized boolean activateFetched() {
        if (fetched == null || fetched == active) {
            return false;
        }
        active = fetched;
        return true;
    }

    public synchronized boolean getBoolean(String key) {
        return Boolean.parseBoolean(active.getProperty(key, "false").trim());
    }

    public synchronized long getLong(String key) {
        return Long.parseLong(active.getProperty(key, "0").trim());
    }
}
