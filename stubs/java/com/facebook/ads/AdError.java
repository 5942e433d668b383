// Stand-in for Facebook Audience Network (com.facebook.ads): AdError, the code and text of a
// failed load.
package com.facebook.ads;

public class AdError {

    /** Code of the answer every stand-in load gives: no ad to serve. */
    static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** The "no fill" error every stand-in load answers with. */
    static AdError noFill() {
        return new AdError(NO_FILL_ERROR_CODE, "No fill");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
