/*
 * Receives an HTTP request's outcome: subclasses must handle a success string and an error,
 * progress is optional and ignored by default, and EMPTY_CALLBACK ignores all three.
 */
package com.tallatix.foundation.callback;

public abstract class RequestCallback {

    public static final RequestCallback EMPTY_CALLBACK = new RequestCallback() {
        @Override
        public void onSuccess(final String result) {

        }

        @Override
        public void onError() {

        }
    };

    public void onProgress(int progress) {
    }

    public abstract void onSuccess(String result);

    public abstract void onError();
}
