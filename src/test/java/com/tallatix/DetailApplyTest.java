/*
 * Runs the live-wallpaper detail flow end to end against the local content server. It covers
 * browsing from the list, opening by push extras, downloading and resuming scene zips, applying
 * and previewing, and the wallpaper service. Each test drives its own AppHost. server.log from the
 * class-wide server is read to count requests. cutOff briefly replaces that server with a socket
 * on port 80 that sends a cut-off reply, then restarts it, which also starts a fresh log. The
 * database and download singletons are cleared before and after every test.
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tallatix.activity.AssociateActivity;
import com.tallatix.activity.DetailActivity;
import com.tallatix.activity.ResListActivity;
import com.tallatix.activity.ResultActivity;
import com.tallatix.activity.SplashActivity;
import com.tallatix.context.LwpResourceLoader;
import com.tallatix.foundation.framework.database.DataStore;
import com.tallatix.foundation.framework.database.DownloadDatabaseHelper;
import com.tallatix.foundation.framework.database.HistoryManager;
import com.tallatix.foundation.framework.download.DownloadManager;
import com.tallatix.foundation.framework.download.DownloadInfo;
import com.tallatix.fragment.HomeFragment;
import com.tallatix.model.ResDetailMode;
import com.tallatix.wallpaper.LivewWallpaperService;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import diy.photo.editor.frame.live.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DetailApplyTest {

    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric keeps the app's statics from one test to the next, but each test is a new app
     * (its own files and database): the download and database singletons start afresh.
     */
    @Before
    @After
    public void newApp() throws Exception {
        // Each class must have a private static field named instance, or getDeclaredField throws
        // and every test fails in setup.
        for (Class<?> c : new Class<?>[]{DownloadDatabaseHelper.class, HistoryManager.class, DownloadManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The first wallpaper cell of the live-wallpaper page, once the list shows. */
    private static View firstWallpaper(AppHost host) {
        // Null until the list activity's live-wallpaper HomeFragment (resource_type 1) has laid
        // out a first row; runUntil polls this.
        if (host.current() instanceof ResListActivity) {
            for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeFragment && f.getArguments().getInt("resource_type") == 1) {
                    RecyclerView list = f.getView().findViewById(R.id.swipe_target);
                    // A list with no laid-out children gives null here, which keeps the wait
                    // going.
                    return list.getChildAt(0);
                }
            }
        }
        return null;
    }

    /** Waits for the detail's loading overlay, then for the scene loaded (Apply enabled) and the overlay closed. */
    private static void waitForScene(AppHost host) throws Exception {
        // Two windows means the detail window plus its loading overlay. The first wait shows the
        // overlay appeared, the second that it closed with Apply enabled.
        assertTrue(host.runUntil(() -> host.current() instanceof DetailActivity && host.windows().size() == 2, 20000));
        assertTrue(host.runUntil(() -> host.find("detail_bt_application").isEnabled() && host.windows().size() == 1, 10000));
    }

    private static int sceneColor(AppHost host) {
        return ((DetailActivity) host.current()).getCocos2dxRenderer().getFillColor();
    }

    private static long serverLines(String line) throws Exception {
        // Counts exact log lines since the server last started.
        return Files.readAllLines(Paths.get(AppHost.OUT, "server.log")).stream().filter(line::equals).count();
    }

    @Test
    public void wallpaperFromTheListIsDownloadedOnceAndShownWithShareSimilarAndBack() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        assertTrue(host.runUntil(() -> firstWallpaper(host) != null, 15000));
        Activity list = host.current();
        // Switches the list to its wallpaper tab before the first cell is clicked.
        host.find("reslist_bottom_wallpaper").performClick();
        firstWallpaper(host).performClick();  // 103 Sunset Orange, the most popular
        waitForScene(host);
        assertEquals(0xFFFB8C00, sceneColor(host));
        String url = "http://www.api.example/lwps/files/res103_scene.zip";
        // Records are keyed by the URL-encoded file URL; the one-argument encode uses the
        // platform's default charset.
        DownloadInfo record = DownloadDatabaseHelper.getInstance(app).findByFileUrl(URLEncoder.encode(url));
        assertEquals(DownloadInfo.DownloadState.Complete, record.state);
        assertTrue(new File(record.savePath).isFile());

        host.find("titlebar_bt_share").performClick();
        host.run(100);
        // Share goes out wrapped in a chooser, so the share intent itself is the EXTRA_INTENT of
        // the last system intent.
        Intent shared = host.systemIntents.get(host.systemIntents.size() - 1).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(list.getString(R.string.share_str) + ":https://play.google.com/store/apps/details?id=example.lwp.sunset",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        host.find("detail_bt_theme").performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof AssociateActivity, 2000));
        // The associated screen receives the same ResDetailMode under param_name.
        assertEquals(103, ((ResDetailMode) host.current().getIntent().getParcelableExtra("param_name")).resourceId);
        host.current().onBackPressed();
        host.run(500);
        host.find("titlebar_bt_navigate").performClick();
        host.run(500);
        // assertSame shows the original list instance was brought back, not a new one created.
        assertSame(list, host.current());

        firstWallpaper(host).performClick();
        waitForScene(host);
        assertEquals(0xFFFB8C00, sceneColor(host));
        // Opening 103 a second time used the saved file, so the server still logged a single full
        // download.
        assertEquals(1, serverLines("GET /lwps/files/res103_scene.zip -> 200"));

        new File(record.savePath).delete();  // the scene's file gone: it is downloaded again
        host.find("titlebar_bt_navigate").performClick();
        host.run(500);
        firstWallpaper(host).performClick();
        waitForScene(host);
        // With the file gone, the record alone did not stop a second full download.
        assertEquals(2, serverLines("GET /lwps/files/res103_scene.zip -> 200"));
    }

    private static final String FOREST = "http://www.api.example/lwps/files/res102_scene.zip";

    /**
     * Downloads wallpaper 102's scene from a server in place of the stand-in, which answers with
     * head (status and headers) and the zip's bytes from..to, then goes away (the connection is
     * reset); returns the record's state once the download has ended.
     */
    private DownloadInfo.DownloadState cutOff(String head, int from, int to) throws Exception {
        // The same bytes the normal server serves, so a resumed download yields the same zip.
        byte[] zip = Files.readAllBytes(Paths.get("stubs/server/data/files/res102_scene.zip"));
        AtomicBoolean served = new AtomicBoolean();
        // Frees port 80 for this socket. startServer at the end brings the server back and starts
        // a new server.log.
        AppHost.stopServer();
        try (ServerSocket server = new ServerSocket()) {
            // Address reuse lets the bind succeed while the previous server's port is still
            // lingering after close.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", 80));
            // Loops until the try-with-resources closes the socket, which makes accept throw and
            // the loop end. Errors are swallowed on purpose.
            new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        String request = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                        if (request != null && request.startsWith("GET /lwps/files/res102_scene.zip")) {
                            // head carries the status and headers, e.g. "200 OK\r\nContent-Length:
                            // N", and the extra CRLF ends the header block.
                            s.getOutputStream().write(("HTTP/1.1 " + head + "\r\n\r\n").getBytes());
                            s.getOutputStream().write(zip, from, to - from);
                            // The pause lets the client read the bytes. A zero linger then makes
                            // the close reset the connection rather than end it normally.
                            Thread.sleep(500);
                            served.set(true);
                            s.setSoLinger(true, 0);
                        }
                    } catch (Exception closed) {
                    }
                }
            }).start();
            ResDetailMode detail = new ResDetailMode();
            detail.resourceId = 102;
            detail.resourceType = 1;
            detail.resourcePath = FOREST;
            // The callback does nothing; only the download record's state is checked.
            new LwpResourceLoader(new LwpResourceLoader.ResourceCallback() {
                public Context getContext() {
                    return app;
                }

                public void onResourceReady(ResDetailMode resDetailMode) {
                }
            }).startDownload(detail, null);
            // Polls up to 50 times 100 ms, 5 s of real time, until the reply has gone out and the
            // record has left Downloading. After that the state is returned as it stands.
            for (int i = 0; i < 50 && !(served.get() && stateOf(FOREST) != DownloadInfo.DownloadState.Downloading); i++) {
                Thread.sleep(100);
            }
        }
        AppHost.startServer();
        return stateOf(FOREST);
    }

    /** Opens wallpaper 102 (Forest Green) as a push does and waits for its scene. */
    private void openForest() throws Exception {
        AppHost host = new AppHost();
        // Extras are strings, as a push notification carries them.
        host.open(new Intent(app, SplashActivity.class).putExtra("resourceType", "1")
                .putExtra("resourceId", "102").putExtra("pkgName", "example.lwp.forest"), -1);
        waitForScene(host);
        assertEquals(0xFF43A047, sceneColor(host));
    }

    @Test
    public void downloadCutOffMidwayIsPausedAndResumedWithARangeRequest() throws Exception {
        int size = (int) new File("stubs/server/data/files/res102_scene.zip").length();
        // The full length is announced but only the first half sent: for a 1000-byte zip, 500
        // bytes arrive, the record pauses and sizeLoaded is 500.
        assertEquals(DownloadInfo.DownloadState.Pause, cutOff("200 OK\r\nContent-Length: " + size, 0, size / 2));
        assertEquals(size / 2, DownloadDatabaseHelper.getInstance(app).findByFileUrl(URLEncoder.encode(FOREST)).sizeLoaded);
        openForest();  // the wallpaper opened again
        // The reopen asks only for the remaining range, so the server logs one 206 and no full
        // 200.
        assertEquals(1, serverLines("GET /lwps/files/res102_scene.zip -> 206"));
        assertEquals(0, serverLines("GET /lwps/files/res102_scene.zip -> 200"));
    }

    @Test
    public void resumeThatEndsShortFailsAndOneOfUnknownSizeStartsAfresh() throws Exception {
        int size = (int) new File("stubs/server/data/files/res102_scene.zip").length();
        cutOff("200 OK\r\nContent-Length: " + size, 0, size / 2);
        // The resume announces 10 bytes from size/2 and sends exactly those 10, ending the
        // download short of the zip's size; the record goes to Error.
        assertEquals(DownloadInfo.DownloadState.Error, cutOff("206 Partial Content\r\nContent-Length: 10", size / 2, size / 2 + 10));
        // A reply with no Content-Length cut off halfway leaves the record paused.
        assertEquals(DownloadInfo.DownloadState.Pause, cutOff("200 OK", 0, size / 2));  // no length given
        openForest();
        // After the failed resume and the unknown-size cut, the reopen fetches the whole file
        // once.
        assertEquals(1, serverLines("GET /lwps/files/res102_scene.zip -> 200"));
    }

    private DownloadInfo.DownloadState stateOf(String url) {
        DownloadInfo record = DownloadDatabaseHelper.getInstance(app).findByFileUrl(URLEncoder.encode(url));
        // Null when no record exists yet, e.g. before the download has started.
        return record == null ? null : record.state;
    }

    @Test
    public void shareTappedBeforeTheDetailHasArrivedDoesNothing() throws Exception {
        AppHost host = new AppHost();  // a push for a wallpaper whose detail never comes
        host.open(new Intent(app, SplashActivity.class).putExtra("resourceType", "1")
                .putExtra("resourceId", "999").putExtra("pkgName", "example.lwp.gone"), -1);
        host.find("splash_tv_time").performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof DetailActivity, 2000));
        host.find("titlebar_bt_share").performClick();
        host.run(100);
        // With no detail loaded, the share click sent nothing out of the app.
        assertTrue(host.systemIntents.isEmpty());
    }

    /** Opens the detail of wallpaper 101 (Ocean Blue) as a push does, through the splash extras. */
    private AppHost openDetail() throws Exception {
        AppHost host = new AppHost();
        host.open(new Intent(app, SplashActivity.class).putExtra("resourceType", "1")
                .putExtra("resourceId", "101").putExtra("pkgName", "example.lwp.ocean"), -1);
        waitForScene(host);
        return host;
    }

    @Test
    public void downloadedWallpaperIsPreviewedAppliedAndShownByTheWallpaperService() throws Exception {
        AppHost host = openDetail();
        host.find("detail_bt_application").performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ResultActivity, 3000));
        // The first outgoing intent is the system preview request, sent with request code 0.
        assertEquals(0, host.systemIntents.get(0).requestCode);
        assertTrue(((ResDetailMode) host.current().getIntent().getParcelableExtra("param_name")).hasApply);
        DataStore db = DownloadDatabaseHelper.getInstance(app);
        String scene = new File(app.getExternalCacheDir(), "diy/lwp/1_101/preview/lwp").getPath();
        assertEquals(scene, db.getResDir(false));
        // The same directory comes back with a trailing slash when asked with true.
        assertEquals(scene + "/", db.getResDir(true));
        assertFalse(db.isPreviewSet());
        assertTrue(new File(scene, "lwp/lwp.xml").isFile());  // the bundled wallpaper.lwp, unpacked there
        LiveWallpaperPreview.engine.onVisibilityChanged(true);  // the home screen shows the wallpaper
        host.run(100);
        assertEquals(0xFF1E88E5, LiveWallpaperPreview.shownColor());

        // Once this app's wallpaper runs, Apply applies without the system preview.
        host.current().onBackPressed();
        host.run(500);
        host.find("detail_bt_application").performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ResultActivity, 3000));
        // Still one system intent: the second Apply sent no new preview request.
        assertEquals(1, host.systemIntents.size());
        // Back from the detail opens the list, which a push start never opened.
        host.current().onBackPressed();
        host.run(500);
        host.find("titlebar_bt_navigate").performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ResListActivity, 2000));
    }

    @Test
    public void previewLeftWithoutSettingAppliesNothing() throws Exception {
        AppHost host = openDetail();
        // Answers the preview as cancelled. The finally block puts back the default part, since
        // SYSTEM is shared with later tests.
        AppHost.SYSTEM.put(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent -> {
            LiveWallpaperPreview.show(intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
        });
        try {
            host.find("detail_bt_application").performClick();
            host.run(1000);
        } finally {
            AppHost.SYSTEM.put(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, new LiveWallpaperPreview());
        }
        assertTrue(host.current() instanceof DetailActivity);
        assertEquals(0xFF1E88E5, LiveWallpaperPreview.shownColor());  // the preview showed the scene
        // A cancelled preview leaves the preview flag unset and no applied directory.
        assertFalse(DownloadDatabaseHelper.getInstance(app).isPreviewSet());
        assertNull(DownloadDatabaseHelper.getInstance(app).getResDir(false));
    }

    /**
     * Writes a minimal lwp.xml whose only content is a background color, and returns its directory
     * for setResDir.
     */
    private String scene(String name, String color) throws Exception {
        File dir = new File(app.getCacheDir(), name);
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "lwp.xml"))) {
            w.write("<scene><background color=\"" + color + "\"/></scene>");
        }
        return dir.getPath();
    }

    @Test
    public void wallpaperServiceShowsThePreviewWhileFlaggedElseTheAppliedSceneElseThePlainFill() throws Exception {
        ComponentName service = new ComponentName(app, LivewWallpaperService.class);
        DataStore db = DownloadDatabaseHelper.getInstance(app);
        LiveWallpaperPreview.show(service);
        // Runs the work the service posted to the main looper before the shown color is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF303030, LiveWallpaperPreview.shownColor());
        db.setResDir(true, scene("previewed", "#112233"));
        db.setResDir(false, scene("applied", "#445566"));
        db.setPreviewSet(true);
        LiveWallpaperPreview.show(service);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF112233, LiveWallpaperPreview.shownColor());
        db.setPreviewSet(false);
        // With the flag cleared, the visibility change makes the service show the applied scene.
        LiveWallpaperPreview.engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF445566, LiveWallpaperPreview.shownColor());
    }

    @Test
    public void wallpaperServiceStartsWithoutExtrasAndRestartsWithoutAnIntent() {
        LivewWallpaperService service = Robolectric.buildService(LivewWallpaperService.class).create().get();
        // A null intent with START_FLAG_RETRY mimics the system restarting the service; the test
        // passes if neither call throws.
        service.onStartCommand(new Intent(app, LivewWallpaperService.class), 0, 1);
        service.onStartCommand(null, Service.START_FLAG_RETRY, 2);
    }
}
