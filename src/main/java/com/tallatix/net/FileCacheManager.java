/*
 * Fetches files by URL through a DiskLruCache keyed on a hex digest of the URL, and downloads on a
 * background thread when no usable entry exists. fetch hands a cached stream to onCacheHit.
 * download streams the response into a cache editor, commits, flushes, then reopens the entry for
 * onDownloaded. If opening the cache fails, downloads go to a temp directory instead. The first
 * getInstance call sets up the single instance, and later calls ignore their arguments.
 */
package com.tallatix.net;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.tallatix.util.DeviceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileCacheManager {

    /**
     * Callbacks from download run on its worker thread, while onCacheHit runs on the thread that
     * called fetch.
     */
    public interface DownloadListener {
        void onCacheHit(InputStream is);

        void onLength(int length);

        void onProgress(int curr);

        void onDownloaded(InputStream is);

        void onFailure();
    }

    private static FileCacheManager instance = null;

    private DiskLruCache diskCache = null;

    public static FileCacheManager getInstance(Context context, String uniqueName){
        if (instance == null){
            instance = new FileCacheManager();
            instance.init(context,uniqueName);
        }
        return instance;
    }

    public File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath;
        // Uses the external cache when storage is mounted or built in and that directory exists,
        // otherwise the internal cache; for example, uniqueName "x" gives <cacheDir>/x.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir() == null ? context.getCacheDir().getPath() : context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    private File cacheDir;
    private File tempDir;

    public void init(Context context, String uniqueName) {
        try {
            cacheDir = getDiskCacheDir(context, uniqueName);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Passing the app version code makes DiskLruCache discard its entries when the version
            // changes; there is one value per entry, so streams always use index 0.
            diskCache = DiskLruCache.open(cacheDir,
                    DeviceUtil.getVersionCode(context), 1, MAX_DISK_CACHE_SIZE);
        } catch (IOException e) {
            // Set only when opening the cache fails; download uses it only while diskCache is
            // null.
            tempDir = new File(context.getCacheDir(), "temp");
            e.printStackTrace();
        }
    }

    public void close() {
        if (diskCache != null)
            try {
                // delete also removes every stored entry, so close discards the cache rather than
                // just releasing it.
                diskCache.delete();
                diskCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    private static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes before least-recently-used entries are evicted.
     */
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    public void fetch(final String url, DownloadListener listener) {
        if (diskCache == null) {
            download(url, listener);
            return;
        }

        DiskLruCache.Snapshot snapShot = null;
        try {
            snapShot = diskCache.get(hashKey(url));
            // A missing entry or a null listener both lead to a download.
            if (snapShot == null || listener == null) {
                download(url, listener);
                return;
            }

            InputStream in = snapShot.getInputStream(0);
            if (in != null)
                listener.onCacheHit(in);
            else {
                // An entry with no readable stream is dropped before downloading again.
                diskCache.remove(hashKey(url));
                download(url, listener);
            }
        } catch (IOException e) {
            download(url, listener);
            e.printStackTrace();
        }
    }

    public void download(final String url, final DownloadListener listener) {
        Log.i("DIYListFragment", "download = " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String key = hashKey(url);
                    // Without a disk cache the file is written to the temp directory
                    if (diskCache == null) {
                        // The temp file is named by the same hash key that cache entries use.
                        File tmp = new File(tempDir, key);
                        if (!tmp.getParentFile().exists())
                            tmp.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(tmp);
                        if (writeToStream(url, fos, listener) && listener != null)
                            listener.onDownloaded(new FileInputStream(tmp));
                        else if (listener != null)
                            listener.onFailure();
                        return;
                    }

                    // edit returns null while another edit of the same key is open; the write is
                    // then skipped, and only the existing entry is read back.
                    DiskLruCache.Editor editor = diskCache.edit(key);
                    if (editor != null) {
                        OutputStream outputStream = editor.newOutputStream(0);
                        if (writeToStream(url, outputStream, listener)) {
                            Log.i("DIYListFragment", " down load true");
                            editor.commit();
                        } else {
                            if (listener != null)
                                listener.onFailure();
                            // Abort discards the partial write; the code then still reads back any
                            // committed entry for the key.
                            editor.abort();
                        }
                    }

                    // Flush writes the journal before the entry is read back for onDownloaded.
                    diskCache.flush();
                    DiskLruCache.Snapshot snapShot = diskCache.get(key);
                    if (snapShot != null && listener != null) {
                        InputStream in = snapShot.getInputStream(0);
                        if (in != null)
                            listener.onDownloaded(in);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private boolean writeToStream(String url, OutputStream outputStream, DownloadListener listener) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            byte[] buff = new byte[IO_BUFFER_SIZE];

            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
            if (listener != null) {
                try {
                    // Content length is -1 when the server does not report it.
                    listener.onLength(urlConnection.getContentLength());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int r = 0;
            int curr = 0;
            while ((r = in.read(buff)) != -1) {
                out.write(buff, 0, r);
                out.flush();
                // curr is cumulative: reads of 8192 and 100 bytes report 8192 and then 8292.
                curr += r;
                if (listener != null)
                    listener.onProgress(curr);
            }
            // Returns true only once the response has been read to its end; any IOException gives
            // false.
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            // The target stream is closed on every path, through the buffered wrapper when it
            // exists, which flushes buffered bytes first.
            try {
                if (out != null)
                    out.close();
                else
                    outputStream.close();
                if (in != null)
                    in.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public String hashKey(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("");
            mDigest.update(key.getBytes());
            // Hex of the digest of the key's default-charset bytes; if the algorithm is
            // unavailable, the decimal String.hashCode is used instead, which can be negative, for
            // example "-42".
            cacheKey = toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Lowercase hex padded to two digits: 0x0A gives "0a", and byte -1 gives "ff".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
