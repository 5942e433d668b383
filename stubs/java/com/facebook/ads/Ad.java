// Stand-in for Facebook Audience Network (com.facebook.ads): Ad, the ad object handed to the
// AdListener callbacks.
package com.facebook.ads;

public interface Ad {
}
