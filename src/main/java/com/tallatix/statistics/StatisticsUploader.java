/*
 * Builds the four event fields into a StatisticsRequest and sends it without waiting for an
 * answer. Each call first raises the shared session sequence.
 */
package com.tallatix.statistics;

import com.tallatix.net.StatisticsRequest;
import com.tallatix.util.AppState;

import java.util.HashMap;

/**
 * Sends one analytics event to the content server. The base params carry the session id (pref
 * "sid") and the sequence, which rises by one for every event of the session.
 */
public class StatisticsUploader {

    public static void upload(String category, String action, String label, long value) {
        // Raised before sending, so after a reset to 0 the first event of a session carries 1.
        AppState.sequence++;
        HashMap<String, Object> params = new HashMap<>();
        params.put("category", category);
        params.put("action", action);
        params.put("label", label);
        params.put("value", value);
        StatisticsRequest request = new StatisticsRequest();
        request.addParams(params);
        // With a null callback the answer, and any failure, goes unhandled.
        request.send(null);
    }
}
