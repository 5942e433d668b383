/*
 * Static store shared by the whole ad code. init installs the config that AdRequest and
 * BaseAdLoader read, and BaseAdLoader puts each successful load's list into resultAds.
 */
package com.tallatix.ad.logic;

import com.tallatix.ad.ADConfig;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.enums.ADSlot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告缓存
 * Holds the installed ad config and the last ads loaded for each slot. Both are read and written
 * on the main thread. Slots are keyed by the ADSlot constants themselves.
 */
public class AdCacheManager {

    /**
     * A later success for the same slot replaces the earlier list rather than adding to it.
     */
    public static Map<ADSlot, List<AppAd>> resultAds = new HashMap<>();

    private static ADConfig adConfig;

    public static void init(ADConfig config) {
        adConfig = config;
    }

    public static boolean hasConfig() {
        return adConfig != null;
    }

    /**
     * Null until ADSDK has installed a config.
     */
    public static ADConfig getConfig() {
        return adConfig;
    }
}
