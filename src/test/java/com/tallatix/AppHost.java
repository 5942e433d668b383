/*
 * Runs an app's activities under Robolectric the way the system would, next to a separately
 * launched content server process. A test opens or launches an activity, then steps app time with
 * run or runUntil. Each step idles the main looper and calls follow. follow opens the app's own
 * activities that the top one started, and hands intents for other apps to the SystemPart
 * registered in SYSTEM. It also tears down finished activities and delivers their results. The
 * stack and starts lists run in parallel and must stay index-aligned. windows, texts, screenshot,
 * find and tap read the current activity's windows from the framework's global window list.
 */
package com.tallatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The host's part under Robolectric, as the system would do it: the content server stand-in as a
 * child process, the main looper stepped in app time while the network works in real time, the
 * app's activities created, paused, stopped, resumed and given their results from the intents the
 * app starts, and the shown windows drawn and read. Intents for other apps are kept in
 * {@link #systemIntents} for the caller to play the system's part.
 */
public final class AppHost {

    /** Where runs write (the build directory). */
    public static final String OUT = System.getProperty("build.dir", "target");

    /** The system's (or another app's) part for an intent the app sends out, by intent action. */
    public interface SystemPart {
        /** Does that part; returns the result to hand back to a request for result, or null for none. */
        Instrumentation.ActivityResult answer(Intent intent) throws Exception;
    }

    /** The parts this host plays; intents with other actions are only kept in systemIntents. */
    public static final Map<String, SystemPart> SYSTEM = new HashMap<>();

    static {
        // SYSTEM is static and mutable, so an entry a test swaps in stays for every later test in
        // the JVM until it is put back.
        SYSTEM.put(android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, new LiveWallpaperPreview());
        SYSTEM.put(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, new CameraPart());
    }

    /**
     * One server process per JVM, shared by every AppHost. startServer replaces this field without
     * looking at it, so startServer and stopServer must alternate.
     */
    private static Process server;

    /** The app's activities, bottom first, with the intent that started each and its request code. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Runs parallel to stack: entry i holds the intent and request code that opened stack entry i.
     * Both lists are always added to and removed from at the same index. follow reads the request
     * code when that activity finishes to decide whether its result goes back.
     */
    private final List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
    /**
     * Outgoing intents that resolve outside the app, in the order sent. They are kept whether or
     * not a SystemPart answered them, and only the caller clears them.
     */
    public final List<ShadowActivity.IntentForResult> systemIntents = new ArrayList<>();
    /** Called with the top activity just before another one covers it or it goes away. */
    public Consumer<Activity> onLeave = a -> { };

    /** A class rule that runs the content server stand-in around a test class. */
    public static ExternalResource server() {
        // JUnit calls before once ahead of the class's tests and after once they are done, even
        // when they fail.
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                startServer();
            }

            @Override
            protected void after() {
                stopServer();
            }
        };
    }

    /** Starts stubs/server/ContentServer.java on port 80 (stubs/hosts maps www.api.example here). */
    public static void startServer() throws Exception {
        // Uses the JVM running the tests, whose launcher can run a single .java source file
        // directly.
        String java = System.getProperty("java.home") + "/bin/java";
        new File(OUT).mkdirs();
        // Output and errors are merged into server.log, which a new start replaces rather than
        // appends to; tests count request lines there.
        server = new ProcessBuilder(java, "stubs/server/ContentServer.java", "80")
                .redirectErrorStream(true).redirectOutput(new File(OUT, "server.log")).start();
        // Up to 300 tries, each waiting at most 200 ms to connect plus 100 ms after a failure.
        // That gives roughly 30 to 90 seconds before giving up.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket()) {
                // Connects by host name, so success also shows the name resolves to where the
                // server listens.
                s.connect(new InetSocketAddress("www.api.example", 80), 200);
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("content server did not start, see " + OUT + "/server.log");
    }

    public static void stopServer() {
        if (server != null) {
            // waitFor after destroy ensures the process has exited before a later startServer or a
            // test's own socket binds port 80 again.
            server.destroy();
            try {
                server.waitFor();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            server = null;
        }
    }

    /**
     * The same intent a home screen sends, limited to the app's package so resolve finds only the
     * app's launcher activity.
     */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
    }

    /** Opens the app's activity for the intent, as started by the current one with requestCode. */
    public Activity open(Intent intent, int requestCode) throws ClassNotFoundException {
        // The intent must resolve: a null info from resolve makes info.name throw.
        ActivityInfo info = resolve(intent);
        Activity top = current();
        // Reuses the top instance via onNewIntent when it is the same class and either its launch
        // mode is not standard or the intent asks for single top. A standard-mode activity
        // starting itself without FLAG_ACTIVITY_SINGLE_TOP gets a second instance instead. starts
        // is not appended here, so it stays aligned with stack.
        if (top != null && top.getClass().getName().equals(info.name)
                && (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
            stack.get(stack.size() - 1).newIntent(intent);
            return top;
        }
        // Mirrors the system's order: the old top is told it is being left and is paused before
        // the new one is created. It is stopped only after the new one is set up.
        if (top != null) {
            onLeave.accept(top);
            stack.get(stack.size() - 1).pause();
        }
        // Throws ClassNotFoundException when the resolved activity class is not on the test
        // classpath.
        Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
        // setup drives the new activity through create, start, post-create, resume and becoming
        // visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (top != null) {
            stack.get(stack.size() - 1).stop();
        }
        stack.add(controller);
        starts.add(new ShadowActivity.IntentForResult(intent, requestCode));
        return controller.get();
    }

    /**
     * A request code of -1 means no result goes back when it finishes.
     */
    public Activity launch() throws ClassNotFoundException {
        return open(launcherIntent(), -1);
    }

    public Activity current() {
        // Null once every activity has finished; callers loop on this to know the app has closed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Advances the app's clock by millis in small steps and does the system's part after each. */
    public void run(long millis) throws Exception {
        // Whole 50 ms steps, rounded up: run(120) steps at t = 0, 50 and 100, advancing 150 ms of
        // app time.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Following after each step acts on activities started or finished in that step before
            // the next step's messages run.
            follow();
            try {
                // The real sleep lets network threads, which run on wall-clock time, make
                // progress. Each 50 ms app step costs about 5 ms real time.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs until the condition holds or millis of app time pass; returns the condition. */
    public boolean runUntil(BooleanSupplier done, long millis) throws Exception {
        // Checks between 100 ms slices, so the condition may have held for up to 100 ms of app
        // time before it is seen. The final check also counts a condition reached in the last
        // slice.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
            run(100);
        }
        return done.getAsBoolean();
    }

    /** Opens what the app started and closes what it finished, handing results back. */
    private void follow() throws Exception {
        Activity top = current();
        if (top != null) {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) {
                // The opened activity becomes top, so anything it starts during its own setup is
                // drained in this same loop.
                if (isOwn(next.intent)) {
                    top = open(next.intent, next.requestCode);
                } else {
                    // Recorded even when no SystemPart is registered for the action.
                    systemIntents.add(next);
                    answer(next);
                }
            }
        }
        // Finishing activities below the top are destroyed directly, with no result delivered. The
        // loop walks from size-2 down so removals do not shift indices still to visit. The top is
        // left to the loop below.
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                starts.remove(i);
                stack.remove(i).destroy();
            }
        }
        // A loop, not an if: when the activity brought back finishes itself while receiving the
        // result or resuming, it is popped in the same call.
        while (!stack.isEmpty() && current().isFinishing()) {
            onLeave.accept(current());
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            // The popped start holds the request code the opener used for this activity.
            ShadowActivity.IntentForResult start = starts.remove(starts.size() - 1);
            done.pause();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                // As with startActivityForResult, only a request code of 0 or more sends the
                // finishing activity's result code and data back to its opener.
                if (start.requestCode >= 0) {
                    shadowOf(back.get()).receiveResult(start.intent,
                            shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                }
                // The activity below was stopped when the finished one opened, so it goes through
                // restart and start before resume.
                back.restart().resume();
            }
            // The finished activity is stopped and destroyed only after the one below has resumed,
            // matching the system's order.
            done.stop().destroy();
        }
    }

    /** Plays the system's part for an outgoing intent; the requester waits stopped, as under a system screen. */
    private void answer(ShadowActivity.IntentForResult sent) throws Exception {
        // Unregistered actions, and a null action, get no answer; the intent stays only in
        // systemIntents.
        SystemPart part = SYSTEM.get(sent.intent.getAction());
        if (part == null) {
            return;
        }
        // follow calls this only with a non-empty stack.
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        // The requester is stopped while the part runs, so its stop and restart paths run as they
        // would under a system screen.
        top.pause().stop();
        Instrumentation.ActivityResult result = part.answer(sent.intent);
        top.restart();
        // The result arrives after restart but before resume, the order in which onActivityResult
        // precedes onResume.
        if (result != null && sent.requestCode >= 0) {
            shadowOf(top.get()).receiveResult(sent.intent, result.getResultCode(), result.getResultData());
        }
        top.resume();
    }

    private static ActivityInfo resolve(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit component is looked up directly. A name the package manager does not know
        // becomes an IllegalStateException instead of null.
        if (intent.getComponent() != null) {
            try {
                return app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        // Implicit intents take the first match, or null when nothing matches.
        return found.isEmpty() ? null : found.get(0).activityInfo;
    }

    /** Whether the intent names one of this app's activities (the rest is the system's part). */
    public static boolean isOwn(Intent intent) {
        ActivityInfo info = resolve(intent);
        // An intent that matches nothing also counts as not the app's own, so it goes to the
        // system's part.
        return info != null && RuntimeEnvironment.getApplication().getPackageName().equals(info.packageName);
    }

    /** The visible texts of the current activity's shown windows, top window last. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) {
            collectTexts(root, out);
        }
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        // A view that is not shown, or lies wholly off screen or clipped, is skipped together with
        // its whole subtree.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Depth-first in child order, skipping empty texts, so the list follows each window's view
        // tree order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the current activity's shown windows, one over the other, into target/screens/name.png. */
    public File screenshot(String name) throws Exception {
        // The decor view's size sets the bitmap size, kept at least 1 by 1 because a bitmap cannot
        // have a zero dimension, e.g. before the first layout.
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect screen = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (View root : windows()) {
            Rect frame = new Rect(screen);
            // Other windows, such as dialogs, are placed by their gravity and x/y offset, with no
            // gravity taken as centered. A 200 by 100 window centered in a 400 by 800 bitmap lands
            // at left 100, top 350.
            if (root != decor && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, root.getWidth(), root.getHeight(),
                        screen, lp.x, lp.y, frame);
            }
            // Save and restore keep one window's translation from carrying into the next.
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File(OUT + "/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The current activity's window and the shown windows added after it (dialogs, popups). */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        // Every window's root view sits in WindowManagerGlobal's private mViews list, in the order
        // the windows were added.
        List<View> shown = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // A copy is iterated, so windows added or removed meanwhile do not disturb the loop.
            List<View> all = new ArrayList<>((List<View>) views.get(instance));
            // When the decor view is not in the list (index -1), Math.max takes every window from
            // the start.
            int from = all.indexOf(current().getWindow().getDecorView());
            for (View v : all.subList(Math.max(0, from), all.size())) {
                if (v.isShown()) {
                    shown.add(v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return shown;
    }

    /** The current activity's view with that id name. */
    public <T extends View> T find(String idName) {
        Activity activity = current();
        // The view type is an unchecked cast, so asking for the wrong type fails with
        // ClassCastException where the caller assigns the result.
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    /** Taps the first shown view with that id name in the current windows, as a finger would: the
     * touch lands on it or its nearest clickable parent. Returns false when none is shown. */
    public boolean tap(String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        List<View> views = new ArrayList<>(windows());
        // Reversed so the topmost window is searched first, as a finger would hit it.
        Collections.reverse(views);
        // Pre-order depth-first search using the list as a stack. Children are pushed to the front
        // last-first, so for a group with children a and b, a is visited next.
        while (!views.isEmpty()) {
            View v = views.remove(0);
            // Hidden or clipped views, and everything under them, cannot be touched and are
            // skipped.
            if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
                continue;
            }
            if (v.getId() == id) {
                // Climbs to the nearest clickable ancestor; when none is clickable it stops at the
                // window's root and clicks that.
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                // performClick returns false when no click listener ran, so false can also mean
                // the view was found but nothing handled the click.
                return v.performClick();
            }
            if (v instanceof ViewGroup) {
                for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                    views.add(0, ((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return false;
    }
}
