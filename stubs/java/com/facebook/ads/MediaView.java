// Stand-in for Facebook Audience Network (com.facebook.ads): MediaView, the view that shows a
// native ad's cover image or video. Declared in layouts, so it inflates from XML. The stand-in's
// ads carry no media, so it stays empty.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
