// Stand-in for Facebook Audience Network (com.facebook.ads): NativeAdView, which renders a native
// ad in a ready-made template of a fixed height. The stand-in's template shows the ad's title and
// its call-to-action button, which reports clicks.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;

public class NativeAdView {

    public enum Type {
        HEIGHT_300(300);

        private final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setMinimumHeight((int) (type.height * context.getResources().getDisplayMetrics().density));
        TextView title = new TextView(context);
        // With this stub's null getters, both the title and the button text stay empty.
        title.setText(nativeAd.getAdTitle());
        layout.addView(title);
        Button callToAction = new Button(context);
        callToAction.setText(nativeAd.getAdCallToAction());
        layout.addView(callToAction);
        nativeAd.registerViewForInteraction(layout, Collections.<View>singletonList(callToAction));
        return layout;
    }
}
