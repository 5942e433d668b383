/*
 * Runs the ad layer inside Robolectric against the server that AppHost provides. It covers the ad
 * config parsed at start, native loads through ADNatived with their no-fill and time-out endings,
 * the slot and network switches, the hour-long ad cache, impression reporting, and a full launch
 * in which the splash and the DIY list carry on without an ad. Loads run on their own thread while
 * the test steps the main looper itself, and each listener records every answer, to prove there is
 * exactly one and that it came on the main thread. Tests that change the shared config or cache
 * restore it in finally blocks.
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tallatix.activity.ResListActivity;
import com.tallatix.ad.ADConfig;
import com.tallatix.ad.ADError;
import com.tallatix.ad.ADNatived;
import com.tallatix.ad.ADSDK;
import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.AdLoader;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.enums.AdType;
import com.tallatix.ad.fan.FanAdModel;
import com.tallatix.ad.fan.FanAdRequest;
import com.tallatix.ad.logic.AdCacheManager;
import com.tallatix.fragment.DIYListFragment;
import com.facebook.ads.NativeAd;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import diy.photo.editor.frame.live.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {

    /**
     * A class rule, so one server is started for all the tests here and stopped after the last
     * one.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    /** What a listener heard: each result (the ads or the error), and whether any came off the main thread. */
    static class Heard implements AdListener {
        final List<Object> results = new ArrayList<>();
        /**
         * Sticky: once any answer arrives off the main thread, this stays true.
         */
        boolean offMain;

        Heard load(ADSlot slot, int count) throws Exception {
            // Cleared first, so reachedNetwork sees only this load's log lines.
            ShadowLog.clear();
            new ADNatived(RuntimeEnvironment.getApplication(), slot, count).loadNativeAd(this);
            // The load works on its own thread in real time; the main looper runs along in small
            // steps, for at most 1.5 s of app time.
            for (int i = 0; i < 150 && results.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            return this;
        }

        String error() {
            // Returns null unless exactly one answer came and it is an error, so a second answer
            // makes the assertions that use this fail.
            return results.size() == 1 && results.get(0) instanceof ADError ? ((ADError) results.get(0)).getMessage() : null;
        }

        void record(Object result) {
            results.add(result);
            offMain |= Looper.myLooper() != Looper.getMainLooper();
        }

        public void onAdLoaded(List<AppAd> ads) {
            record(ads);
        }

        public void onError(ADError error) {
            record(error);
        }

        public void onShown(AppAd ad) {
            record(ad);
        }

        public void onClick(AppAd ad) {
        }
    }

    static boolean reachedNetwork() {
        // A FanNativeAd log line containing LoadAd is taken as proof that a request reached the ad
        // network.
        return ShadowLog.getLogsForTag("FanNativeAd").stream().anyMatch(l -> l.msg.contains("LoadAd"));
    }

    @Test
    public void theSplashAndTheDiyListGoOnAfterTheNoFill() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // The splash counts down on its own (about 4 s) while its native ad gets no fill.
        assertTrue(host.runUntil(() -> host.current() instanceof ResListActivity, 6000));
        View error = null;
        // If several DIYListFragment instances exist, the error view of the last one is used.
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof DIYListFragment) {
                error = f.getView().findViewById(R.id.tv_home_error);
            }
        }
        // Copied into an effectively final variable so the lambda below can read it.
        View shown = error;
        // The list's request waits on its ad; after the no fill it is sent (its url is empty, so it
        // ends in the server error), well before the ad time-out of 10 s.
        assertTrue(host.runUntil(() -> shown.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void theConfigParsedAtStartIsInstalledAndAnswersItsListener() {
        // The config must already be installed by app start, before any call from the test.
        assertTrue(AdCacheManager.hasConfig());
        ADConfig[] answered = new ADConfig[1];
        ADSDK.initConfig(new ADSDK.ConfigListener() {
            public void onSuccess(ADConfig config) {
                answered[0] = config;
            }

            public void onError() {
            }
        });
        // Checked right after the call, with no looper step, so the listener must be answered
        // synchronously.
        assertSame(AdCacheManager.getConfig(), answered[0]);
        assertEquals("on", answered[0].app_ad_sw);
        assertEquals(10, answered[0].ad_time_out);
        // These values come from the config parsed at start: ads on, a 10 s time-out, and
        // APPLY_RESULT_BANNER1 switched off.
        assertEquals("off", answered[0].getAdSlotConfig(ADSlot.APPLY_RESULT_BANNER1).sw);
    }

    @Test
    public void aSlotThatIsOnReachesTheNetworkAndEndsInOneNoFillOnTheMainThread() throws Exception {
        Heard heard = new Heard().load(ADSlot.LIST_NATIVED, 1);
        assertTrue(reachedNetwork());
        // The time-out passes without a second answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("No Fill", heard.error());
        assertFalse(heard.offMain);
        // The request's thread ends with it.
        boolean requesting = true;
        // Polls the real threads for up to 100 × 10 ms, looking for any stack frame inside
        // FanAdRequest.
        for (int i = 0; i < 100 && requesting; i++) {
            Thread.sleep(10);
            requesting = Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                    .anyMatch(f -> f.getClassName().equals(FanAdRequest.class.getName()));
        }
        assertFalse(requesting);
    }

    @Test
    public void anInterstitialRequestIsLoadedAndAnswered() {
        Heard heard = new Heard();
        AdLoader loader = new AdLoader(ADSlot.APPLY_RESULT_INTERSTITIAL, 1, heard);
        // Skips ADNatived and drives one FAN interstitial request straight into the loader's
        // callback.
        new FanAdRequest(ADSlot.APPLY_RESULT_INTERSTITIAL, 1).requestInterstitialAd(loader.new ADCallBack(AdType.FAN));
        // Runs the posted main-looper tasks that carry the answer to the listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Fill", heard.error());
    }

    @Test
    public void anAdRegisteredWithOneViewReportsItsOwnImpression() {
        com.facebook.ads.AdListener[] sdk = new com.facebook.ads.AdListener[1];
        // Captures the listener that the model installs, so the test can fire the network's
        // callbacks itself.
        NativeAd nativeAd = new NativeAd() {
            @Override
            public void setAdListener(com.facebook.ads.AdListener listener) {
                sdk[0] = listener;
            }
        };
        FanAdModel model = new FanAdModel();
        model.setMetaNatived(nativeAd);
        AppAd ad = model.convert();
        Heard heard = new Heard();
        model.getAdRegister(RuntimeEnvironment.getApplication(), heard)
                .registerViewForInteraction(ad, new View(RuntimeEnvironment.getApplication()));
        // What the network reports once the ad is seen.
        sdk[0].onLoggingImpression(nativeAd);
        // The impression comes back through onShown as exactly this one AppAd.
        assertEquals(Arrays.asList(ad), heard.results);
    }

    @Test
    public void aLoadTheNetworkNeverAnswersEndsAtTheConfigsTimeOut() throws Exception {
        // Shortens the shared config's time-out to 3 s; the finally block reinstalls the config.
        AdCacheManager.getConfig().ad_time_out = 3;
        try {
            // Asking for no ad makes the network request send nothing and never answer. The load
            // steps 1.5 s of app time without an answer; 1.4 s more make 2.9 s.
            Heard heard = new Heard().load(ADSlot.LIST_NATIVED, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
            assertTrue(heard.results.isEmpty());
            // 200 ms more reaches 3.1 s, past the 3 s time-out, which yields exactly one time-out
            // error.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals("Load time out", heard.error());
            // The time-out is also answered on the main thread.
            assertFalse(heard.offMain);
        } finally {
            ADSDK.initConfig(null);
        }
    }

    @Test
    public void aSlotOrNetworkThatIsOffFailsAtOnceWithoutTheNetwork() throws Exception {
        // Slot 3 is off though its network entry is on.
        Heard slotOff = new Heard().load(ADSlot.APPLY_RESULT_BANNER1, 1);
        assertEquals("No Fill", slotOff.error());
        assertFalse(reachedNetwork());
        // Switches off only the FAN source of LIST_NATIVED in the shared config, leaving the slot
        // itself on.
        AdCacheManager.getConfig().getAdSlotConfig(ADSlot.LIST_NATIVED).getAdSourceConfig(AdType.FAN).sw = "off";
        try {
            Heard networkOff = new Heard().load(ADSlot.LIST_NATIVED, 1);
            assertEquals("No Fill", networkOff.error());
            assertFalse(reachedNetwork());
        } finally {
            ADSDK.initConfig(null);
        }
    }

    @Test
    public void aCachedAdYoungerThanAnHourIsHandedOutUnlessShown() throws Exception {
        AppAd old = new AppAd();
        old.setAdMode(new FanAdModel());
        // One millisecond older than an hour, so the cache refuses it.
        old.createTime = System.currentTimeMillis() - 3600 * 1000 - 1;
        AppAd shown = new AppAd();
        shown.setAdMode(new FanAdModel());
        // Marks this ad as already shown, which makes the cache skip it.
        shown.hasImpl = true;
        AppAd fresh = new AppAd();
        fresh.setAdMode(new FanAdModel());
        AdCacheManager.resultAds.put(ADSlot.LIST_NATIVED3, new ArrayList<>(Arrays.asList(old)));
        try {
            assertNull(AdLoader.checkCache(ADSlot.LIST_NATIVED3));
            AdCacheManager.resultAds.put(ADSlot.LIST_NATIVED3, new ArrayList<>(Arrays.asList(shown, fresh)));
            // The shown ad is skipped and the fresh ad's model is handed out.
            assertSame(fresh.getAdMode(), AdLoader.checkCache(ADSlot.LIST_NATIVED3));
            // A load of the slot is answered from the cache, without the network.
            Heard heard = new Heard().load(ADSlot.LIST_NATIVED3, 1);
            // A single answer: a list that holds only the fresh ad.
            assertEquals(Arrays.asList(Arrays.asList(fresh)), heard.results);
            assertFalse(reachedNetwork());
        } finally {
            // Removed so that later loads of this slot are not served from the cache.
            AdCacheManager.resultAds.remove(ADSlot.LIST_NATIVED3);
        }
    }
}
