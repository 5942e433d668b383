/*
 * Holds a close for input streams that accepts null and never throws, for callers cleaning up
 * after reads.
 */
package com.tallatix.engine.locker.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for the locker and its callers.
 */
public final class LockerStreamHandler {
    private LockerStreamHandler() {
    }

    /**
     * Closes the stream if there is one. A failure to close is ignored.
     */
    public static void close(InputStream inputStream) {
        // A null stream, such as one that never opened, is simply skipped.
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
    }
}
