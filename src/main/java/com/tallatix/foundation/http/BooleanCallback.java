/*
 * Receives a single boolean outcome; BaseRequest.send returns one.
 */
package com.tallatix.foundation.http;

public interface BooleanCallback {
    void onResult(boolean result);
}
