/*
 * Base for one network's request. The public request methods check the config switches, then call
 * the subclass's real request or report LOAD_NO_FILL through the callback. Switches and pids come
 * from AdCacheManager's config, looked up by slot and then by getAdType.
 */
package com.tallatix.ad.request;

import android.content.Context;
import android.text.TextUtils;

import com.tallatix.ad.ADConfig;
import com.tallatix.ad.ADError;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.enums.AdType;
import com.tallatix.ad.enums.BannerSize;
import com.tallatix.ad.logic.AdCacheManager;
import com.tallatix.ad.logic.BaseAdLoader;
import com.tallatix.ad.model.AdMode;

import java.util.List;

/**
 * 广告请求
 * One request of one network for one slot. A request is sent only when the ad config switches on
 * the app, the slot and this network's entry for the slot, and that entry has a pid; otherwise the
 * callback hears LOAD_NO_FILL at once.
 */
public abstract class AdRequest {

    protected ADSlot mAdSlot;

    protected int mAdCount;

    /** What the request loaded, handed to the callback on success. */
    protected AdCache adCache;

    public AdRequest(ADSlot adSlot, int adCount) {
        mAdSlot = adSlot;
        mAdCount = adCount;
        // Created empty: adType, adModes and yodaAdList stay null until something sets them.
        adCache = new AdCache();
    }

    public void requestNativeAd(BaseAdLoader.ADCallBack callBack) {
        if (isSwitchedOn()) {
            realRequestNativeAd(callBack);
        } else {
            // onFailure posts to the loader's main-thread handler, so this immediate refusal is
            // handled later, just like a network failure.
            callBack.onFailure(ADError.LOAD_NO_FILL);
        }
    }

    public void requestInterstitialAd(BaseAdLoader.ADCallBack callBack) {
        if (isSwitchedOn()) {
            realRequestInterstitialAd(callBack);
        } else {
            callBack.onFailure(ADError.LOAD_NO_FILL);
        }
    }

    public void requestBannerAd(BannerSize bannerSize, BaseAdLoader.ADCallBack callBack) {
        if (isSwitchedOn()) {
            realRequestBannerAd(bannerSize, callBack);
        } else {
            callBack.onFailure(ADError.LOAD_NO_FILL);
        }
    }

    /**
     * The pid this network has for the slot in the ad config, or null. Audience Network pids may
     * be a comma-separated list.
     */
    protected String getRealPid(Context context) {
        // This lookup skips the switches, so it returns the entry's pid even when that entry is
        // switched off.
        ADConfig.PconfigsBean.PidsBean bean = getPidsBean();
        return bean == null ? null : bean.pid;
    }

    private ADConfig.PconfigsBean.PidsBean getPidsBean() {
        ADConfig config = AdCacheManager.getConfig();
        if (config == null) {
            return null;
        }
        ADConfig.PconfigsBean slotConfig = config.getAdSlotConfig(mAdSlot);
        return slotConfig == null ? null : slotConfig.getAdSourceConfig(getAdType());
    }

    private boolean isSwitchedOn() {
        ADConfig config = AdCacheManager.getConfig();
        // Each level must be exactly "on"; a null or other value, or a missing config, slot or
        // entry, switches the request off. For example, if the app and slot are "on" but the FAN
        // entry is "off", the FAN request gets LOAD_NO_FILL while ADMOB may still load.
        if (config == null || !"on".equals(config.app_ad_sw)) {
            return false;
        }
        ADConfig.PconfigsBean slotConfig = config.getAdSlotConfig(mAdSlot);
        if (slotConfig == null || !"on".equals(slotConfig.sw)) {
            return false;
        }
        ADConfig.PconfigsBean.PidsBean bean = slotConfig.getAdSourceConfig(getAdType());
        // An entry that is switched on but has a null or empty pid still counts as off.
        return bean != null && "on".equals(bean.sw) && !TextUtils.isEmpty(bean.pid);
    }

    /**
     * Picks which network's entry in the slot config the switch and pid lookups read.
     */
    protected abstract AdType getAdType();

    protected abstract void realRequestNativeAd(BaseAdLoader.ADCallBack finalCallBack);

    protected abstract void realRequestInterstitialAd(BaseAdLoader.ADCallBack finalCallBack);

    protected abstract void realRequestBannerAd(BannerSize bannerSize, BaseAdLoader.ADCallBack finalCallBack);

    /**
     * The ads one request loaded: the network, its models and the AppAds made from them.
     */
    public static class AdCache {
        public AdType adType;
        public List<AdMode> adModes;
        /**
         * The loader treats a null or empty list as LOAD_NO_FILL and caches a non-empty one for
         * the slot.
         */
        public List<AppAd> yodaAdList;
    }
}
