/*
 * Runs one ad load. The caller calls loadNativeAd, which arms a time-out and lets the subclass
 * start requests, each with its own ADCallBack. Every callback posts its result to the main-thread
 * handler. There it either delivers the first non-empty list or counts down failures until none
 * remain. The finished flag makes the first outcome win and drops all later ones.
 */
package com.tallatix.ad.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tallatix.ad.ADConfig;
import com.tallatix.ad.ADError;
import com.tallatix.ad.AdListener;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.enums.AdType;
import com.tallatix.ad.enums.BannerSize;
import com.tallatix.ad.request.AdRequest;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 广告加载
 * One load of one slot. The listener gets exactly one result, on the main thread: the ads of the
 * first network that succeeds, or an error once every network asked has failed, or a time-out
 * error after the config's ad_time_out seconds, whichever comes first.
 */
public abstract class BaseAdLoader {

    /** Message 3: the load has taken too long. */
    protected static final int MSG_TIME_OUT = 3;

    /** Used while no ad config is installed yet; the same as the config's own value. */
    private static final int DEFAULT_TIME_OUT_SECONDS = 10;

    protected ADSlot mAdSlot;

    protected int mAdCount;

    protected AdListener mAdListener;

    /**
     * Bound to the main looper, so every result and the time-out run on one thread and finished
     * needs no lock.
     */
    protected Handler mHandler;

    // ADCallBacks made for this load that have not failed yet.
    private final AtomicInteger pendingCallBacks = new AtomicInteger();

    // True once the listener has had its result. Only read and written on the main thread.
    private boolean finished;

    public BaseAdLoader(ADSlot adSlot, int count, AdListener listener) {
        mAdSlot = adSlot;
        mAdCount = count;
        mAdListener = listener;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TIME_OUT) {
                    finish(ADError.LOAD_TIME_OUT);
                }
            }
        };
    }

    /**
     * Starts loading native ads. Call on the main thread.
     */
    public void loadNativeAd() {
        ADConfig config = AdCacheManager.getConfig();
        // Without a config, the 10 second default applies. Multiplying by 1000L gives milliseconds
        // as a long, so 10 becomes 10000.
        int seconds = config != null ? config.ad_time_out : DEFAULT_TIME_OUT_SECONDS;
        // The timer is armed before any request starts, so it covers them from the first call.
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, seconds * 1000L);
        requestNativeAd();
    }

    protected abstract void requestNativeAd();

    protected abstract void requestInterstitialAd();

    protected abstract void requestBannerAd(BannerSize bannerSize);

    private void finish(ADError error) {
        // Only the first outcome reaches the listener; a later time-out or error returns here.
        if (finished) {
            return;
        }
        finished = true;
        mHandler.removeMessages(MSG_TIME_OUT);
        if (mAdListener != null) {
            mAdListener.onError(error);
        }
    }

    /**
     * The result of one network's request. It may arrive on any thread; it is handled on the
     * main thread.
     */
    public class ADCallBack {

        private AdType adType;

        public ADCallBack(AdType adType) {
            this.adType = adType;
            // Because counting happens in the constructor, all of a load's callbacks must exist
            // before any result is handled. With FAN and ADMOB the count is 2. FAN failing leaves
            // 1; ADMOB failing then reaches 0, and finish reports ADMOB's error.
            pendingCallBacks.incrementAndGet();
        }

        /**
         * The ads are cached for the slot even when another network has already answered.
         */
        public void onSuccess(final AdRequest.AdCache adCache) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty list is treated as a LOAD_NO_FILL failure and counts down
                    // like any other.
                    if (adCache.yodaAdList == null || adCache.yodaAdList.isEmpty()) {
                        fail(ADError.LOAD_NO_FILL);
                        return;
                    }
                    AdCacheManager.resultAds.put(mAdSlot, adCache.yodaAdList);
                    if (finished) {
                        return;
                    }
                    // A success does not decrement pendingCallBacks; finished alone keeps later
                    // failures from reporting.
                    finished = true;
                    mHandler.removeMessages(MSG_TIME_OUT);
                    if (mAdListener != null) {
                        // The listener gets the same list object that was just cached.
                        mAdListener.onAdLoaded(adCache.yodaAdList);
                    }
                }
            });
        }

        public void onFailure(final ADError error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fail(error);
                }
            });
        }

        private void fail(ADError error) {
            // Failures that arrive after a success still decrement, but finish then returns at
            // once.
            if (pendingCallBacks.decrementAndGet() == 0) {
                finish(error);
            }
        }
    }
}
