// Stand-in for Facebook Audience Network (com.facebook.ads): AdChoicesView, the small "AdChoices"
// mark placed on a native ad. The stand-in draws nothing in it.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    /**
     * Both nativeAd and expandable are ignored here.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
