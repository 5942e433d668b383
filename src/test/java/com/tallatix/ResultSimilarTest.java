/*
 * Robolectric tests of the screens that follow a wallpaper's detail: ResultActivity (Related,
 * Recommended) and AssociateActivity (Matching, Similar), both driven through one scenario by
 * job(). A run gets an error for a resource of type 9, then an error with a retry text while the
 * server holds ALONE. After the shared server is back, the retry yields six rows. It then drops
 * and restores the network, counts mate requests in server.log, and clicks through to the market,
 * the detail and the full list. serveAlone() and restore() share the static alone process and must
 * be called in that order.
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tallatix.activity.AssociateActivity;
import com.tallatix.activity.DetailActivity;
import com.tallatix.activity.ResListActivity;
import com.tallatix.activity.ResultActivity;
import com.tallatix.activity.adapter.ResultAdapter;
import com.tallatix.model.ResDetailMode;
import com.tallatix.model.ResMode;
import com.tallatix.receiver.NetWorkReceiver;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ResultSimilarTest {

    /**
     * Started once for the whole class; serveAlone() stops it for a while and restore() starts it
     * again.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    /** Server data with wallpaper 101 alone (nothing matches it) and a newer app version. */
    static final String ALONE = "{\"latestVersion\":{\"verCode\":2,\"verName\":\"2.0\"},\"diy\":[],\"resources\":["
            + "{\"resourceId\":101,\"resourceType\":1,\"pkgName\":\"example.lwp.ocean\",\"popularity\":1,\"tags\":[],\"preview\":\"p.png\"}]}";
    /**
     * Set by serveAlone() and read by restore() without a check, so restore() must never run
     * first.
     */
    private static Process alone;

    /** Runs the content server on ALONE instead of the shared data, until restore(). */
    static void serveAlone() throws Exception {
        AppHost.stopServer();
        // A fresh temporary directory per call, holding content.json with ALONE; its path is the
        // server's second argument.
        Path dir = Files.createTempDirectory("content");
        Files.write(dir.resolve("content.json"), ALONE.getBytes());
        // Runs the server source file in a separate JVM taken from this one's java.home, on port
        // 80. Merging stderr into stdout and discarding both keeps the child from blocking on a
        // full output pipe.
        alone = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ContentServer.java",
                "80", dir.toString()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        while (true) {
            try (Socket s = new Socket("www.api.example", 80)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
    }

    static void restore() throws Exception {
        // waitFor() blocks until the child has exited, so it is gone before the shared server
        // starts again.
        alone.destroy();
        alone.waitFor();
        AppHost.startServer();
    }

    /** The screen as the detail hands wallpaper 101 over; a server with nothing for it, then retry. */
    private void job(Class<?> screen, String list, String error, String more, String header1, String header2) throws Exception {
        AppHost host = StartTest.home();
        ResDetailMode ocean = new ResDetailMode();
        ocean.resourceId = 101;
        ocean.resourceType = 1;
        ocean.pkgName = "example.lwp.ocean";
        ResDetailMode gone = new ResDetailMode();  // of no type: the server answers an error code for it
        gone.resourceId = 999;
        gone.resourceType = 9;
        host.open(new Intent(host.current(), screen).putExtra("param_name", gone).putExtra("lauch", true), -1);
        assertTrue(host.runUntil(() -> host.find(error).isShown(), 5000));
        host.current().finish();
        host.run(200);
        serveAlone();
        // The finally puts the shared server back even when an assertion fails, so later tests
        // still reach it.
        try {
            host.open(new Intent(host.current(), screen).putExtra("param_name", ocean).putExtra("lauch", true), -1);
            assertTrue(host.runUntil(() -> host.find(error).isShown(), 5000));
            assertEquals("Server error, tap to retry", ((TextView) host.find(error)).getText().toString());
        } finally {
            restore();
        }
        // Once restore() has run, the same error view acts as the retry and reloads wallpaper 101
        // from the shared data.
        host.find(error).performClick();
        RecyclerView rv = host.find(list);
        // Other wallpapers (103, 102, 104), then those sharing a tag (theme 201).
        assertTrue(host.runUntil(() -> rv.getAdapter().getItemCount() == 6, 5000));
        // The network drops once; of the broadcasts on its return only the first reloads.
        long mates = mates();
        ConnectivityManager cm = (ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Trace: only pass 0 broadcasts while offline, because the network info is put back at the
        // end of every pass. Passes 1 to 3 broadcast online three more times, yet the count may
        // rise by just one.
        for (int i = 0; i < 4; i++) {
            host.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            host.run(1000);
            shadowOf(cm).setActiveNetworkInfo(online);
        }
        assertEquals(mates + 1, mates());
        assertTrue(host.texts().contains(header1));
        // header2 is checked only after scrolling to the last row, position 5.
        rv.scrollToPosition(5);
        host.run(100);
        assertTrue(host.texts().contains(header2));
        rv.findViewHolderForAdapterPosition(5).itemView.performClick();
        host.run(100);
        // The theme row starts no screen of the app. Its click is recorded as a system intent with
        // a market URI for the theme's package.
        assertEquals("market://details?id=example.theme.neon", host.systemIntents.get(0).intent.getDataString());
        rv.scrollToPosition(1);
        host.run(100);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof DetailActivity, 1000));
        // The wallpaper row hands its ResMode to DetailActivity under param_name.
        assertEquals(103, ((ResMode) host.current().getIntent().getParcelableExtra("param_name")).resourceId);
        host.current().finish();
        host.run(200);
        host.find(more).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ResListActivity, 1000));
    }

    /**
     * Only lines equal to this exact text count, so a mate request answered with another status is
     * left out.
     */
    private static long mates() throws IOException {
        return Files.readAllLines(Paths.get(AppHost.OUT, "server.log")).stream().filter("POST /lwps/mating/mate -> 200"::equals).count();
    }

    /**
     * Counts NetWorkReceiver instances registered on the application, whichever activity
     * registered them.
     */
    private static long receivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof NetWorkReceiver).count();
    }

    @Test
    public void anAdEntryGetsItsAdRow() {
        // Built directly on the application context with one ad entry, without opening a screen or
        // the server.
        ResultAdapter adapter = new ResultAdapter(RuntimeEnvironment.getApplication(),
                Collections.singletonList(ResourceListTest.adEntry()));
        assertEquals(1, ResourceListTest.laidOut(adapter).getChildCount());
    }

    @Test
    public void resultListsMatchingAndRecommendedAndRetries() throws Exception {
        job(ResultActivity.class, "result_rv", "result_error_tv", "result_iv_more", "Related", "Recommended");
    }

    @Test
    public void resultTakesANewIntentsResourceAndGoesOnWithoutOne() throws Exception {
        AppHost host = StartTest.home();
        ResDetailMode[] details = new ResDetailMode[2];
        for (int i = 0; i < 2; i++) {
            details[i] = new ResDetailMode();
            details[i].resourceId = 101 + i;
            details[i].resourceType = 1;
            // With FLAG_ACTIVITY_SINGLE_TOP the second open, for 102, goes to the ResultActivity
            // already on top. The receiver count below shows that no second screen registered one.
            host.open(new Intent(host.current(), ResultActivity.class).putExtra("param_name", details[i])
                    .putExtra("lauch", true).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), -1);
            host.run(2000);
        }
        assertEquals(2, receivers());  // the home's and the result's
        RecyclerView rv = host.find("result_rv");
        // Position 2 is 101 because position 0 holds the header and 103 comes first among 102's
        // matches.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();  // 103, 101, 104 match 102
        assertTrue(host.runUntil(() -> host.current() instanceof DetailActivity, 1000));
        assertEquals(101, ((ResMode) host.current().getIntent().getParcelableExtra("param_name")).resourceId);
        host.current().finish();
        host.run(200);

        // Opened with no param_name extra; the screen must still load, since its more view is
        // clicked after 1 s.
        host.open(new Intent(host.current(), ResultActivity.class).putExtra("lauch", true), -1);
        host.run(1000);
        host.find("result_iv_more").performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ResListActivity, 1000));
    }

    @Test
    public void similarListsMatchingAndSimilarAndRetries() throws Exception {
        job(AssociateActivity.class, "asscociate_rv", "assoc_error_tv", "assco_title_more", "Matching", "Similar");
    }
}
