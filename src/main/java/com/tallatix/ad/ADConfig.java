/*
 * Gson model of the ad config. getAdSlotConfig finds the entry for a slot, and that entry's
 * getAdSourceConfig finds the ids for one ad network.
 */
package com.tallatix.ad;

import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.enums.AdType;

import java.util.List;

/**
 * 广告配置
 * Parsed by Gson from the config JSON, so the field names are the JSON keys.
 */
public class ADConfig {

    public String app_ad_sw;
    /** Seconds a load may take before it ends in an error. */
    public int ad_time_out;
    public List<PconfigsBean> pconfigs;

    /**
     * The entry whose ad_slot is the slot's code, or null.
     */
    public PconfigsBean getAdSlotConfig(ADSlot slot) {
        // pconfigs is null when the JSON has no such key, and the lookup then gives null.
        if (pconfigs == null) {
            return null;
        }
        for (PconfigsBean bean : pconfigs) {
            // Compares slot.toString() with ad_slot; when two entries share a slot, the first one
            // wins.
            if (slot.toString().equals(bean.ad_slot)) {
                return bean;
            }
        }
        return null;
    }

    public static class PconfigsBean {
        public String ad_slot;
        public String sw;
        public List<PidsBean> pids;

        /**
         * The entry whose platform is the network's code, or null.
         */
        public PidsBean getAdSourceConfig(AdType adType) {
            if (pids == null) {
                return null;
            }
            for (PidsBean bean : pids) {
                // When two entries share a platform, the first one wins; an entry with a null
                // platform never matches.
                if (adType.getPlatform().equals(bean.platform)) {
                    return bean;
                }
            }
            return null;
        }

        public static class PidsBean {
            public String platform;
            public String pid;
            public String sw;
            public String app_id;
        }
    }
}
