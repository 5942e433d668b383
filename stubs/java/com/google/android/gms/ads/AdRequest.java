// Stand-in for the Google Mobile Ads SDK (play-services-ads): AdRequest and its Builder. The
// stand-in sends no request, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code every load of the stand-in reports: no ad to serve. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
