/*
 * Sends each event to analytics in every build type except "autotest". It also passes the event to
 * StatisticsUploader when the "uploadStatistics" preference is true. Autotest builds only write
 * the event to logcat under the tag lwp_diy.
 */
package com.tallatix.util;

import android.os.Bundle;
import android.util.Log;

import com.tallatix.AhaApplication;
import com.tallatix.statistics.StatisticsUploader;

import diy.photo.editor.frame.live.wallpaper.BuildConfig;

public class EventTracker {

    public static void trackEvent(String category, String action, String label, long value) {
        if (!BuildConfig.BUILD_TYPE.equals("autotest")) {
            try {
                // The category becomes the event name, and action, label and value travel as
                // bundle parameters.
                Bundle bundle = new Bundle();
                bundle.putString("action", action);
                bundle.putString("label", label);
                bundle.putLong("value", value);
                AhaApplication.analytics.logEvent(category, bundle );
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            
            // A separate try lets an analytics failure still allow the upload. The upload stays
            // off while the preference has never been set.
            try{
                if(PrefsHelper.getBoolean(AhaApplication.getAppContext(), "uploadStatistics", false)){
                    StatisticsUploader.upload(category, action, label, value);
                }   
            }catch (Exception e) {
                e.printStackTrace();
            }
            
            
        } else {
            Log.i("lwp_diy", "category= " + category + "  action=" + action + " label=" + label + " value=" + value);
        }
    }
}
