/*
 * Robolectric tests of the start through SplashActivity: the countdown reaching ResListActivity
 * and storing the server's flags, push extras opening DetailActivity or DiyEditActivity, back
 * pressed on the splash, and a non-numeric extra. home() and launch() each build a fresh AppHost
 * and are reused by other tests. home() skips the countdown by clicking splash_tv_time, while
 * launch() only opens the launcher intent with string extras.
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;


import com.google.firebase.messaging.FirebaseMessaging;
import com.tallatix.activity.DetailActivity;
import com.tallatix.activity.DiyEditActivity;
import com.tallatix.activity.ResListActivity;
import com.tallatix.activity.SplashActivity;
import com.tallatix.model.ResMode;
import com.tallatix.util.PrefsHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    /** The app started from the launcher and skipped to the home screen. */
    static AppHost home() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.find("splash_tv_time").performClick();
        // The skip click must reach the home within 2 s; callers get the host with ResListActivity
        // current.
        assertTrue(host.runUntil(() -> host.current() instanceof ResListActivity, 2000));
        return host;
    }

    static AppHost launch(String type, String id, String pkg) throws Exception {
        AppHost host = new AppHost();
        // Even the numeric type and id go in as strings. A non-numeric one throws
        // NumberFormatException out of open().
        host.open(AppHost.launcherIntent().putExtra("resourceType", type).putExtra("resourceId", id)
                .putExtra("pkgName", pkg), -1);
        return host;
    }

    @Test
    public void countdownLeadsHomeAndStoresTheRemoteFlags() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // Still on the splash after 3 s and home within 2 s more, which bounds the countdown
        // between those times.
        host.run(3000);
        assertTrue(host.current() instanceof SplashActivity);
        assertTrue(host.runUntil(() -> host.current() instanceof ResListActivity, 2000));
        // The defaults false and 0 cannot pass these checks, so a pass shows the values were
        // stored.
        assertTrue(PrefsHelper.getBoolean(RuntimeEnvironment.getApplication(), "show_lockscreen", false));
        assertTrue(PrefsHelper.getBoolean(RuntimeEnvironment.getApplication(), "show_theme", false));
        assertEquals(6, PrefsHelper.getInt(RuntimeEnvironment.getApplication(), "incentive_effective_time", 0));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("diy_news"));
    }

    @Test
    public void pushExtrasOpenTheDetailOrTheEditorWithThatResource() throws Exception {
        AppHost host = launch("1", "101", "example.lwp.ocean");
        host.find("splash_tv_time").performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof DetailActivity, 2000));
        ResMode res = host.current().getIntent().getParcelableExtra("param_name");
        assertEquals(101, res.resourceId);
        assertEquals("example.lwp.ocean", res.pkgName);

        // Type 4 reaches DiyEditActivity with no skip click, so the wait spans the countdown; the
        // resource is read from AhaApplication, not an intent.
        AppHost diy = launch("4", "401", "example.diy.twinframe");
        assertTrue(diy.runUntil(() -> diy.current() instanceof DiyEditActivity, 6000));
        assertEquals(401, AhaApplication.getInstance().diyResModel.resourceId);
        assertEquals("example.diy.twinframe", AhaApplication.getInstance().diyResModel.pkgName);
    }

    @Test
    public void backOnTheSplashLeavesTheAppForGood() throws Exception {
        AppHost host = new AppHost();
        Activity splash = host.launch();
        splash.onBackPressed();
        // 6 s outlasts the countdown seen above, yet no activity follows the back press.
        host.run(6000);
        assertNull(host.current());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void nonNumericExtraFailsTheStart() throws Exception {
        try {
            launch("x", "101", "example.lwp.ocean");
            // Reached only if launch returns; the AssertionError from fail() is not caught by the
            // NumberFormatException clause.
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
