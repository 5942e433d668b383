/*
 * Sends JSON bodies by HTTP POST through one shared asynchronous client and turns the library's
 * responses into RequestCallback calls. postJson sets the client timeout on first use. It fails at
 * once through onError when the URL is empty or the device reports no network. Otherwise it posts
 * with a JsonResponseHandler that logs each response and maps it to onProgress, onSuccess or
 * onError. The caller gets back a BooleanCallback whose onResult cancels the request if one was
 * started.
 */
package com.tallatix.foundation.callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tallatix.foundation.http.BooleanCallback;
import com.tallatix.foundation.http.DeviceInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.net.HttpURLConnection;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public final class HttpClientHelper {

    private static final Executor executor = Executors.newFixedThreadPool(3);
    /**
     * Static client shared by every post; its timeout is set once through ensureTimeout and the
     * timeoutSet flag.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static boolean timeoutSet;

    /**
     * Do a post-type http request with json body
     *
     * @param context  context used for post cancellation
     * @param url      post url
     * @param body     post json body
     * @param callback callback to response
     * @return cancellation request
     */
    public static BooleanCallback postJson(Context context, final String url, final String body,RequestCallback callback) {
        // Stays null when no request is started, so the returned canceller then does nothing.
        RequestHandle handle = null;
        ensureTimeout();
        if (callback == null) callback = RequestCallback.EMPTY_CALLBACK;
        // Both checks run before any request: an empty or null URL, or no network, reports onError
        // at once on the calling thread.
        if (isEmpty(url) || !DeviceInfo.getInstance().isNetworkConnected()) {
            // can't do a post
            callback.onError();
        } else {
            // do a async request
            final JsonResponseHandler handler = new JsonResponseHandler(callback);
            StringEntity stringEntity = null;
            try {
                stringEntity = new StringEntity(body, "UTF-8");
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
            Log.d("http", "url:" + url + "\nbody:" + body);
            // Keep this handle: it is the only way the returned canceller can stop the request.
            handle = client.post(context, url, stringEntity, "application/json", handler);
        }
        // can't always do a post, so add a worker wrapper
        return new RequestCanceller(handle);
    }

    private static boolean isEmpty(final String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Sets a timeout of 3 * 60 * 1000 = 180000 ms (three minutes) on the shared client the first
     * time any post runs; later calls skip it because timeoutSet stays true.
     */
    private static void ensureTimeout() {
        if (!timeoutSet) {
            timeoutSet = true;
            client.setTimeout(3 * 60 * 1000);
        }
    }

    /**
     * Bridges the library's response events to a RequestCallback, falling back to the no-op
     * callback when given null.
     */
    private static class JsonResponseHandler extends AsyncHttpResponseHandler {

        private final RequestCallback callback;

        public JsonResponseHandler(final RequestCallback requestCallback) {
            callback = requestCallback == null ? RequestCallback.EMPTY_CALLBACK : requestCallback;
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            // Integer percent of bytes written: 250 of 1000 gives 25, while a total of 0, or
            // written bytes at or past the total, gives 0.
            int progress = (totalSize <= bytesWritten || totalSize == 0) ? 0 : 100 * bytesWritten / totalSize;
            callback.onProgress(progress);
        }

        @Override
        public boolean getUseSynchronousMode() {
            // force async
            return false;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A null or empty body counts as a failure even with a success status, so onError is
            // called instead of onSuccess with an empty string.
            if (responseBody == null || responseBody.length <= 0) {
                callback.onError();
            } else {
                // Decoded with the platform default charset; the whole response, headers included,
                // is logged before the callback runs.
                final String response = new String(responseBody);
                final StringBuilder builder = new StringBuilder();
                builder.append("http success:\n")
                        .append("code=")
                        .append(statusCode)
                        .append("\n");
                builder.append("headers=").append("\n");
                if (headers != null) {
                    for (Header header : headers) {
                        builder.append(header.getName())
                                .append("=")
                                .append(header.getValue())
                                .append("\n");
                    }
                }
                builder.append("result=").append("\n")
                        .append(response);
                Log.d("http", builder.toString());
                callback.onSuccess(response);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
            // Codes other than 200 and 302 reach onError, 0 (no answer, e.g. a lost connection or
            // a timeout) included. For those two codes the failure is only logged, and the
            // callback gets neither onError nor onSuccess.
            if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                Log.i("http", "code = " + statusCode);
                callback.onError();
            }
            // The failure details are logged for every status, including the 200 and 302 cases
            // that skip onError.
            final StringBuilder builder = new StringBuilder();
            builder.append("http fail:\n")
                    .append("code=")
                    .append(statusCode)
                    .append("\n");
            builder.append("headers=").append("\n");
            if (headers != null) {
                for (Header header : headers) {
                    builder.append(header.getName())
                            .append("=")
                            .append(header.getValue())
                            .append("\n");
                }
            }
            builder.append("error-message=").append("\n");
            if (responseBody != null) {
                builder.append(new String(responseBody));
            }
            Log.e("http", builder.toString());
        }

    }

    /**
     * Wraps a possibly null handle; any onResult call, true or false, cancels the request with
     * interruption allowed, and with no handle it does nothing.
     */
    private static class RequestCanceller implements BooleanCallback {

        private final RequestHandle handle;

        RequestCanceller(RequestHandle handle) {
            this.handle = handle;
        }

        @Override
        public void onResult(boolean result) {
            if (handle != null) handle.cancel(true);
        }
    }

}
