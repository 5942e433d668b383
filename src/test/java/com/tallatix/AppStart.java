/*
 * Runs the app from its launcher activity and prints what it shows, rather than asserting
 * anything. It opens the launch intent and lets the app move on by itself. It waits up to 8 s of
 * app time for the top activity to change or for an outgoing system intent. If neither happens,
 * the screen is reported and the next tap from -Dtaps is done. report also serves as AppHost's
 * onLeave hook, and the reported field keeps one screen from being printed twice.
 */
package com.tallatix;

import android.app.Activity;
import android.content.Intent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start here (README): the content server stand-in, then the manifest's launcher activity
 * with the launcher intent under Robolectric. The app routes on by itself; each screen it reaches is
 * reported with its visible texts and a PNG under target/screens/, when it settles (8 s of app time
 * on top) or when it is left. Optional user taps, by view id name ("back" presses the back key),
 * come from -Dtaps=id1,id2,...; each is done on the screen that has settled. -Dextras=k1=v1,k2=v2
 * launches with those string extras, as the system does for a tapped push notification. Not a test: surefire
 * runs it only when asked for (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    private final AppHost host = new AppHost();
    /**
     * Counts reported screens, so PNG names sort in the order the screens appeared.
     */
    private int screen;
    private Activity reported;

    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    @Test
    public void start() throws Exception {
        Deque<String> taps = new ArrayDeque<>();
        // For -Dtaps=" ok, ,back" the queue becomes ok, back; blank entries are dropped.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                taps.add(tap.trim());
            }
        }
        host.onLeave = this::report;
        Intent launch = AppHost.launcherIntent();
        for (String extra : System.getProperty("extras", "").split(",")) {
            // Splits at the first '=', so a=b=c gives key a the value b=c. Entries without '=' are
            // ignored, and values cannot contain commas.
            if (extra.contains("=")) {
                launch.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        host.open(launch, -1);
        while (host.current() != null) {
            Activity shown = host.current();
            int system = host.systemIntents.size();
            // True means the top changed or a system intent went out, so the new state is waited
            // on without reporting.
            if (host.runUntil(() -> host.current() != shown || host.systemIntents.size() > system, 8000)) {
                continue;
            }
            report(shown);
            if (taps.isEmpty()) {
                break;
            }
            String tap = taps.poll();
            System.out.println("   tap: " + tap);
            // Cleared so the same activity, changed by the tap, is reported again when it settles
            // or is left.
            reported = null;
            if ("back".equals(tap)) {
                // The activity finishes itself here, and the host's next follow sees it finishing
                // and pops it.
                shown.onBackPressed();
            } else if (!host.tap(tap)) {
                System.out.println("   no view " + tap + " shown on this screen");
            }
        }
    }

    private void report(Activity activity) {
        // Both the onLeave hook and a settled wait can report the same activity; the second call
        // is skipped.
        if (activity == reported) {
            return;
        }
        reported = activity;
        String name = ++screen + "-" + activity.getClass().getSimpleName();
        try {
            System.out.println("== screen " + name);
            String png = host.screenshot(name).getPath();
            System.out.println("   texts: " + String.join(" | ", host.texts()));
            System.out.println("   png: " + png);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Drains the system intents sent since the last report, printing them under this screen.
        while (host.systemIntents.size() > 0) {
            System.out.println("   system: " + host.systemIntents.remove(0).intent);
        }
    }
}
