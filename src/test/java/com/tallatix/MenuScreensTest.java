/*
 * Walks the drawer menu screens from the home screen that StartTest.home reaches. Settings stores
 * the lock-screen switch, so a reopened screen shows it checked. About reports the version, the
 * update check and the privacy page. Feedback posts text to the local server or shows a failure
 * toast. open drives a menu item and waits for the current activity to change, so it must be
 * called while the home screen is on top.
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.tallatix.activity.ProtocolActivity;
import com.tallatix.activity.ResListActivity;
import com.tallatix.foundation.framework.database.DownloadDatabaseHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import diy.photo.editor.frame.live.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * As a class rule, its before and after steps wrap all the tests of the class once rather than
     * each test.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    /** Opens the drawer menu item's screen from the home screen. */
    static Activity open(AppHost host, int item) throws Exception {
        Activity home = host.current();
        ((NavigationView) host.find("navigationView")).getMenu().performIdentifierAction(item, 0);
        // Fails if no new activity has replaced home within the limit of 1000, for example when
        // the item opens no screen.
        assertTrue(host.runUntil(() -> host.current() != home, 1000));
        return host.current();
    }

    static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void lockScreenSwitchIsStoredAndReadBack() throws Exception {
        AppHost host = StartTest.home();
        Activity settings = open(host, R.id.nav_set);
        Switch locker = host.find("switch_locker");
        assertFalse(locker.isChecked());
        locker.performClick();
        assertTrue(DownloadDatabaseHelper.getInstance(settings).isLockerEnabled());
        // Enabling the locker before any wallpaper is set still stores the flag, but also shows
        // this toast.
        assertEquals("Please set a wallpaper first", ShadowToast.getTextOfLatestToast());
        // Finishing and reopening settings makes the new switch take its state from the database
        // rather than from the old view.
        settings.finish();
        host.run(100);
        open(host, R.id.nav_set);
        assertTrue(((Switch) host.find("switch_locker")).isChecked());
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndOpensThePrivacyPage() throws Exception {
        AppHost host = StartTest.home();
        Activity about = open(host, R.id.nav_about);
        assertEquals("1.0", text(host, "about_tv_currentversion"));
        // The update check is asynchronous, so the text is polled for up to the 5000 limit until
        // the server's answer arrives.
        assertTrue(host.runUntil(() -> text(host, "about_tv_check_result").equals("You have the latest version"), 5000));
        host.find("about_tv_protocol").performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ProtocolActivity, 1000));
        assertEquals("http://www.policy-site.example/lwps/gp/privacy",
                shadowOf((WebView) host.find("protocol_webview")).getLastLoadedUrl());
        host.current().finish();
        about.finish();
        host.run(200);

        ResultSimilarTest.serveAlone();  // the server's latest is 2.0
        try {
            open(host, R.id.nav_about);
            assertTrue(host.runUntil(() -> text(host, "about_tv_check_result").equals("New version available: 2.0"), 5000));
        } finally {
            ResultSimilarTest.restore();
        }
        // With a newer version available, tapping the result sends a market details intent, which
        // AppHost records in systemIntents.
        host.find("about_tv_check_result").performClick();
        host.run(100);
        assertTrue(host.systemIntents.get(0).intent.getDataString().startsWith("market://details?id="));
    }

    @Test
    public void feedbackTextReachesTheServerOrTheScreenSaysItFailed() throws Exception {
        AppHost host = StartTest.home();
        open(host, R.id.nav_feedback);
        // A non-ASCII character and the nanosecond clock make the text unique, so the search in
        // the server's log cannot match an earlier run's entry.
        String text = "Love it \u2764 " + System.nanoTime();
        ((EditText) host.find("feedback_et_content")).setText(text);
        host.find("feedback_bt_send").performClick();
        // A successful send closes the feedback screen back to the resource list.
        assertTrue(host.runUntil(() -> host.current() instanceof ResListActivity, 5000));
        assertEquals("Thank you, your feedback was sent", ShadowToast.getTextOfLatestToast());
        // The server's log of received feedback is read from the working directory. Finding the
        // text there shows it arrived with the non-ASCII character intact.
        assertTrue(Files.readString(Paths.get("stubs/server/data/runtime/feedback.jsonl")).contains(text));

        Activity feedback = open(host, R.id.nav_feedback);
        int toasts = ShadowToast.shownToastCount();
        AppHost.stopServer();  // out of reach: the failure shows once the client gives up
        try {
            host.find("feedback_bt_send").performClick();
            // The limit is large because nothing is reported until the network call fails. The
            // toast count taken before the send tells the new toast apart from older ones.
            assertTrue(host.runUntil(() -> ShadowToast.shownToastCount() > toasts, 150000));
        } finally {
            // Restarted in finally so the class's other tests still have a server if this one
            // fails.
            AppHost.startServer();
        }
        assertEquals("Sending failed, please try again", ShadowToast.getTextOfLatestToast());
        // With no active network, the send fails at once. The toast count rises by exactly one
        // more without any waiting, and the feedback screen stays on top.
        shadowOf((ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.find("feedback_bt_send").performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("Sending failed, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() == feedback);
    }
}
