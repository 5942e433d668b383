/*
 * Checks that tracked events always reach the Firebase Analytics log, and reach the server only
 * while the "uploadStatistics" pref is set. Each test records the length of the server's
 * JSON-lines file before acting, then uses storedSince to parse only the lines appended after that
 * point. logged() searches Robolectric's captured log for an event category.
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tallatix.activity.ResListActivity;
import com.tallatix.util.EventTracker;
import com.tallatix.util.PrefsHelper;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    /**
     * Applied once for the whole class, so both tests send events to the same server.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    /** Where the content server stand-in stores the statistics it receives. */
    static final File STORED = new File("stubs/server/data/runtime/statistics.jsonl");

    /** The events the server stored after the file had the given length. */
    static List<JSONObject> storedSince(long from) {
        List<JSONObject> events = new ArrayList<>();
        try {
            // A missing file has length 0, so nothing stored yields an empty list.
            if (STORED.length() > from) {
                // from is a length recorded earlier, and the text before that point is dropped,
                // leaving only the new lines.
                String text = new String(Files.readAllBytes(STORED.toPath()), "UTF-8").substring((int) from);
                for (String line : text.split("\n")) {
                    // The trailing newline leaves an empty last piece, which is skipped.
                    if (!line.isEmpty()) {
                        events.add(new JSONObject(line));
                    }
                }
            }
        } catch (Exception e) {
            // Read or JSON errors fail the test at once instead of letting a polling loop wait on
            // them.
            throw new IllegalStateException(e);
        }
        return events;
    }

    static boolean logged(String category) {
        // ShadowLog captures android.util.Log output, and each analytics event is matched by
        // "event " plus its category.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("event " + category));
    }

    @Test
    public void aTrackedTapIsLoggedAndUploadedWithTheSession() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        host.launch();
        assertTrue(host.runUntil(() -> host.current() instanceof ResListActivity, 10000));
        // The pref is turned on only after launch, so the one tap that follows is the upload being
        // checked.
        PrefsHelper.putBoolean(app, "uploadStatistics", true);
        long from = STORED.length();
        // Tapping back on the list should record Mall_Page / action_mall_drawer.
        host.find("reslist_iv_back").performClick();
        assertTrue(host.runUntil(() -> storedSince(from).size() == 1, 30000));
        JSONObject event = storedSince(from).get(0);
        assertEquals("Mall_Page", event.getString("category"));
        assertEquals("action_mall_drawer", event.getString("action"));
        // The uploaded session id must equal the one stored under "sid".
        assertEquals(PrefsHelper.getString(app, "sid", null), event.getString("sid"));
        // The splash started the session; this is its first event.
        assertEquals(1, event.getInt("sequence"));
        assertTrue(logged("Mall_Page"));
    }

    @Test
    public void onlyThePrefSendsAndEachEventOfTheSessionRisesTheSequence() throws Exception {
        long from = STORED.length();
        // This event is tracked while the pref is off, so it must never be uploaded.
        EventTracker.trackEvent("Test_Off", "off", null, 0);
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "uploadStatistics", true);
        EventTracker.trackEvent("Test_On", "first", "a", 1);
        EventTracker.trackEvent("Test_On", "second", "b", 2);
        // This polls for up to 300 × 20 ms = 6 s until both uploaded events arrive.
        for (int i = 0; i < 300 && storedSince(from).size() < 2; i++) {
            Thread.sleep(20);
        }
        // The extra wait gives a late upload of Test_Off time to appear, which would make byAction
        // hold 3 entries.
        Thread.sleep(300);
        Map<String, JSONObject> byAction = new HashMap<>();
        for (JSONObject event : storedSince(from)) {
            byAction.put(event.getString("action"), event);
        }
        assertEquals(2, byAction.size());
        assertEquals("b", byAction.get("second").getString("label"));
        assertEquals(2, byAction.get("second").getLong("value"));
        // Two events in a row within one session get sequence numbers n and n+1.
        assertEquals(byAction.get("first").getInt("sequence") + 1, byAction.get("second").getInt("sequence"));
        // Analytics hears every event, the uploaded ones and the one the pref kept back.
        assertTrue(logged("Test_Off") && logged("Test_On"));
    }
}
