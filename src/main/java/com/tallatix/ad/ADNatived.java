/*
 * Wraps AdLoader for native ads of one slot and count. After a load, registration and the
 * AdChoices view are delegated to each ad's own AdMode, so network-specific code handles them.
 */
package com.tallatix.ad;

import android.content.Context;
import android.view.View;

import com.tallatix.ad.enums.ADSlot;

import java.util.List;

/**
 * 原生广告
 * Loads the native ads of one slot and registers the views of a loaded ad for its clicks.
 */
public class ADNatived {

    private Context mContext;
    private ADSlot mAdSlot;
    /**
     * The number of ads asked for, passed on to AdLoader.
     */
    private int mCount;
    private AdListener mAdListener;

    public ADNatived(Context context, ADSlot adSlot, int count) {
        mContext = context;
        mAdSlot = adSlot;
        mCount = count;
    }

    /**
     * The listener gets exactly one of onAdLoaded or onError, on the main thread. It also hears
     * the clicks and impressions of views registered through registerViewForInteraction.
     */
    public void loadNativeAd(AdListener listener) {
        mAdListener = listener;
        // Each call creates a new AdLoader, so a second call starts a separate load.
        new AdLoader(mAdSlot, mCount, listener).loadNativeAd();
    }

    public View getAdChoiceView(Context context, AppAd appAd) {
        // The view depends on which network filled appAd.
        return appAd.getAdMode().getAdChoiceView(context, appAd);
    }

    public void registerViewForInteraction(AppAd appAd, List<View> clickViews) {
        // Uses the listener of the latest loadNativeAd call, so the click and impression callbacks
        // go to that listener.
        appAd.getAdMode().getAdRegister(mContext, mAdListener).registerViewForInteraction(appAd, clickViews);
    }
}
