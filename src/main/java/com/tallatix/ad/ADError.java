/*
 * Fixed error values that the ad loaders hand to listeners.
 */
package com.tallatix.ad;

/**
 * 广告错误
 * The shared errors reuse the Audience Network codes 1000 to 1002.
 */
public class ADError {

    public static final ADError NETWORK_ERROR = new ADError(1000, "Network Error");
    public static final ADError LOAD_NO_FILL = new ADError(1001, "No Fill");
    public static final ADError LOAD_TOO_FREQUENTLY = new ADError(1002, "Ad was re-loaded too frequently");
    /** No network answered within the config's ad_time_out. */
    public static final ADError LOAD_TIME_OUT = new ADError(3001, "Load time out");

    private final int code;
    private final String message;

    /**
     * Public, so code outside this class can create errors with its own codes.
     */
    public ADError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
