/*
 * Static entry point that stores the Application on the first init call and then builds the ad
 * configuration from a JSON document embedded in the code. initConfig parses that JSON with Gson
 * into an ADConfig, initializes MobileAds with the app_id of the ADMOB source set for the
 * APPLY_RESULT_INTERSTITIAL slot when that source exists, hands the config to AdCacheManager, and
 * reports the outcome through ConfigListener. The stored Application is state shared by every
 * method here: initConfig refuses to run until init has set it, and getContext hands it out. So
 * init must come first; initConfig can be called again later with a listener to repeat the whole
 * sequence.
 */
package com.tallatix.ad;

import android.app.Application;

import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.enums.AdType;
import com.tallatix.ad.logic.AdCacheManager;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;

/**
 * 广告sdk 的入口
 */
public class ADSDK {

    /**
     * Stays null until the first init call and is never reset afterwards, so once set it keeps the
     * first Application passed in.
     */
    private static Application mApplication;

    /**
     * Only the first call takes effect, because the null check makes later calls return at once,
     * even if they pass a different Application. The field is assigned before initConfig runs,
     * since initConfig bails out while it is null.
     */
    public static void init(Application application) {
        if(mApplication == null){
            mApplication = application;
            // A null listener means the result of this first load is not reported to anyone, so
            // success or failure is only visible through AdCacheManager state or the printed stack
            // trace.
            initConfig(null);
            initMVAD();
        }
    }

    private static void initMVAD() {

    }

    /**
     * Each successful call parses the JSON again, calls MobileAds.initialize again when the slot
     * has an ADMOB source, and calls AdCacheManager.init again with a fresh ADConfig.
     */
    public static void initConfig(final ConfigListener listener) {

        // Before init there is no Application to hand to MobileAds, so this reports an error
        // without loading any config.
        if(mApplication == null){
            if(listener != null) listener.onError();
            return;
        }
        try {
            // Shape that ADConfig must match: a global app_ad_sw switch and ad_time_out, then
            // pconfigs, one entry per ad_slot with its own sw and a pids list of sources. Each
            // source has platform, pid, sw, level and, for some entries, app_id. For example, slot
            // "1" is on and lists two sources, one with level "4" and one with level "3" that also
            // carries app_id. Slot "3" is off at slot level even though its single source is on.
            // Gson ignores keys that have no matching field, so a misspelled key is dropped
            // without any error.
            String configJson = "{\n" +
                    "\t\"app_ad_sw\": \"on\",\n" +
                    "\t\"ad_time_out\": 10,\n" +
                    "\t\"pconfigs\": [{\n" +
                    "\t\t\"ad_slot\": \"1\",\n" +
                    "\t\t\"sw\": \"on\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_1\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"4\"\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"platform\": \"3\",\n" +
                    "\t\t\t\"app_id\": \"YOUR_ADMOB_APP_ID\",\n" +
                    "\t\t\t\"pid\": \"YOUR_ADMOB_UNIT_ID_1\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"3\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"ad_slot\": \"2\",\n" +
                    "\t\t\"sw\": \"on\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_2\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"2\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"ad_slot\": \"3\",\n" +
                    "\t\t\"sw\": \"off\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_3\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"2\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"ad_slot\": \"4\",\n" +
                    "\t\t\"sw\": \"off\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_4\",\n" +
                    "\t\t\t\"sw\": \"off\",\n" +
                    "\t\t\t\"level\": \"4\"\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"platform\": \"3\",\n" +
                    "\t\t\t\"app_id\": \"YOUR_ADMOB_APP_ID\",\n" +
                    "\t\t\t\"pid\": \"YOUR_ADMOB_UNIT_ID_2\",\n" +
                    "\t\t\t\"sw\": \"off\",\n" +
                    "\t\t\t\"level\": \"3\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"ad_slot\": \"5\",\n" +
                    "\t\t\"sw\": \"off\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_5\",\n" +
                    "\t\t\t\"sw\": \"off\",\n" +
                    "\t\t\t\"level\": \"4\"\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"platform\": \"3\",\n" +
                    "\t\t\t\"pid\": \"YOUR_ADMOB_UNIT_ID_3\",\n" +
                    "\t\t\t\"sw\": \"off\",\n" +
                    "\t\t\t\"level\": \"3\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"ad_slot\": \"6\",\n" +
                    "\t\t\"sw\": \"on\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_6\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"4\"\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"platform\": \"3\",\n" +
                    "\t\t\t\"pid\": \"YOUR_ADMOB_UNIT_ID_4\",\n" +
                    "\t\t\t\"sw\": \"off\",\n" +
                    "\t\t\t\"level\": \"3\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"ad_slot\": \"7\",\n" +
                    "\t\t\"sw\": \"on\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_7\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"4\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"ad_slot\": \"8\",\n" +
                    "\t\t\"sw\": \"on\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_8\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"2\"\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"platform\": \"3\",\n" +
                    "\t\t\t\"pid\": \"YOUR_ADMOB_UNIT_ID_5\",\n" +
                    "\t\t\t\"sw\": \"off\",\n" +
                    "\t\t\t\"level\": \"3\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"ad_slot\": \"9\",\n" +
                    "\t\t\"sw\": \"off\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_9\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"2\"\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"platform\": \"3\",\n" +
                    "\t\t\t\"pid\": \"YOUR_ADMOB_UNIT_ID_6\",\n" +
                    "\t\t\t\"sw\": \"off\",\n" +
                    "\t\t\t\"level\": \"3\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"ad_slot\": \"10\",\n" +
                    "\t\t\"sw\": \"off\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_10\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"2\"\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"platform\": \"3\",\n" +
                    "\t\t\t\"pid\": \"YOUR_ADMOB_UNIT_ID_7\",\n" +
                    "\t\t\t\"sw\": \"off\",\n" +
                    "\t\t\t\"level\": \"3\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"ad_slot\": \"11\",\n" +
                    "\t\t\"sw\": \"on\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_2\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"2\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"ad_slot\": \"12\",\n" +
                    "\t\t\"sw\": \"on\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_2\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"2\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"ad_slot\": \"13\",\n" +
                    "\t\t\"sw\": \"on\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_2\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"2\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t\t{\n" +
                    "\t\t\"ad_slot\": \"14\",\n" +
                    "\t\t\"sw\": \"on\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_11\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"4\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t\t{\n" +
                    "\t\t\"ad_slot\": \"15\",\n" +
                    "\t\t\"sw\": \"off\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_12\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"4\"\n" +
                    "\t\t}]\n" +
                    "\t},\n" +
                    "\t\t{\n" +
                    "\t\t\"ad_slot\": \"16\",\n" +
                    "\t\t\"sw\": \"on\",\n" +
                    "\t\t\"pids\": [{\n" +
                    "\t\t\t\"platform\": \"1\",\n" +
                    "\t\t\t\"pid\": \"YOUR_FAN_PLACEMENT_ID_13\",\n" +
                    "\t\t\t\"sw\": \"on\",\n" +
                    "\t\t\t\"level\": \"4\"\n" +
                    "\t\t}]\n" +
                    "\t}\n" +
                    "\t\n" +
                    "\t]\n" +
                    "}";

            Gson gson = new Gson();


            // Malformed JSON makes fromJson throw rather than return null, so that case reaches
            // the catch below and not the null check.
            ADConfig config = gson.fromJson(configJson, ADConfig.class);

            // Stops before MobileAds or AdCacheManager is touched, so a null parse leaves any
            // earlier installed config in place.
            if(config == null){
                if(listener != null) listener.onError();
                return;
            }
            // The app_id for MobileAds is taken only from the APPLY_RESULT_INTERSTITIAL slot, so
            // an app_id set on any other slot's sources is never used for initialization. If
            // getAdSlotConfig returns null, the chained call throws, the catch reports an error,
            // and AdCacheManager.init is skipped.
            ADConfig.PconfigsBean.PidsBean bean= config.getAdSlotConfig(ADSlot.APPLY_RESULT_INTERSTITIAL).getAdSourceConfig(AdType.ADMOB);
            // Without an ADMOB source in that slot, MobileAds is not initialized, but the config
            // is still installed and success is still reported.
            if(bean != null){
                MobileAds.initialize(mApplication, bean.app_id);
            }


            // Reached only after the JSON has parsed and the MobileAds step has finished without
            // throwing. If AdCacheManager.init throws, the catch reports onError instead of
            // onSuccess.
            AdCacheManager.init(config);
            // The listener receives the same ADConfig object that was just passed to
            // AdCacheManager, not a separate copy made here.
            if(listener != null) listener.onSuccess(config);

        } catch (Exception e) {
            // Errors are printed and reported to the listener, and no config is installed.
            e.printStackTrace();
            if(listener != null) listener.onError();
        }

    }

    /**
     * AdLoader starts its deferred ad requests from onSuccess.
     */
    public interface ConfigListener {
        /**
         * Called at most once per initConfig call, and only after AdCacheManager.init has returned
         * normally.
         */
        void onSuccess(ADConfig config);
        /**
         * Carries no cause, so a missing Application, a null parse and a thrown exception all look
         * the same to the caller. Only the exception case also prints a stack trace.
         */
        void onError();
    }

    /**
     * Returns null until init has run, so callers that use it before then get null.
     */
    public static Application getContext() {
        return mApplication;
    }
}
