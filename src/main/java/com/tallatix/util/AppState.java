/*
 * Holds one static counter shared across the app without synchronisation.
 */
package com.tallatix.util;

/**
 * Per-session state. sequence is reset to 0 when a session starts and numbers the statistics
 * events sent in it.
 */
public class AppState {
    public static int sequence;
}
