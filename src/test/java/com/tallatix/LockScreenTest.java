/*
 * Covers the lock-screen feature end to end. A scene folder is imported as the locker resource,
 * the locker flag and path land in the app database, and the lock service is started. The lock
 * activity opened on that path then renders the scene's colour, shows a clock and finishes after a
 * long enough downward swipe. A second test starts the service directly and checks that its
 * screen-on receiver is registered, yet screen-on and user-present broadcasts start nothing.
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;

import com.tallatix.foundation.framework.database.DataStore;
import com.tallatix.foundation.framework.database.DownloadDatabaseHelper;
import com.tallatix.lockscreen.ActLockScreen;
import com.tallatix.lockscreen.ActivateListener;
import com.tallatix.lockscreen.LockAndUnLockScreenService;
import com.tallatix.lockscreen.LockerResourceImporter;
import com.tallatix.lockscreen.UnLockScreenReceiver;
import com.tallatix.widget.SwipeBackLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileWriter;

import diy.photo.editor.frame.live.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A scene folder as DetailActivity hands it to PopApply: lwp.xml at its root. */
    private File scene() throws Exception {
        File dir = new File(app.getCacheDir(), "scene/preview/lwp");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "lwp.xml"))) {
            w.write("<scene><background color=\"#123456\"/></scene>");
        }
        return dir;
    }

    @Test
    public void importedSceneShowsOnTheLockScreenWithTheClockAndASwipeUnlocks() throws Exception {
        // A one-element array lets the anonymous listener set the flag, since locals it captures
        // must be effectively final.
        boolean[] ended = {false};
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LockerResourceImporter.importAndStart(caller, scene().getPath(), new ActivateListener() {
            public void startActivate() { }
            public void endActivate() { ended[0] = true; }
        });
        DataStore db = DownloadDatabaseHelper.getInstance(app);
        String path = db.getLockerPath();
        // One check covers three things: the listener's end callback ran, the locker switch is on,
        // and the stored path ends with a slash.
        assertTrue(ended[0] && db.isLockerEnabled() && path.endsWith("/"));
        // The import copies the scene under the external cache's diy/locker folder. Finding
        // lwp.xml there shows the files were copied, not just the path recorded.
        assertTrue(path.startsWith(app.getExternalCacheDir() + "/diy/locker/") && new File(path, "lwp.xml").isFile());
        assertEquals(LockAndUnLockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        AppHost host = new AppHost();
        ActLockScreen lock = (ActLockScreen) host.open(new Intent(app, ActLockScreen.class).putExtra("unlockResFilePath", path), -1);
        // The scene loads after opening, so host.run(200) gives the renderer time before its fill
        // colour is read.
        host.run(200);
        assertEquals(Color.parseColor("#123456"), lock.getCocos2dxRenderer().getFillColor());
        assertTrue(((TextClock) lock.findViewById(R.id.time)).getText().length() > 0);

        // The swipe layout is the first child of the content frame, so it wraps the activity's
        // whole layout.
        SwipeBackLayout swipe = (SwipeBackLayout) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        // A drag of a tenth of the height must leave the screen open while six tenths finishes it,
        // so the unlock threshold lies between the two.
        drag(swipe, 0.1f);
        assertFalse(lock.isFinishing());
        drag(swipe, 0.6f);
        assertTrue(lock.isFinishing());
    }

    private static void drag(View v, float fraction) {
        // Drags run down the horizontal middle from 30% of the height. For a 1000-pixel-tall view
        // and fraction 0.6, that is from 300 to 900.
        float x = v.getWidth() / 2f, from = v.getHeight() * 0.3f, to = from + v.getHeight() * fraction;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Four moves 10 ms apart each cover a quarter of the way, giving 450, 600, 750 and 900 in
        // the example above. The up event then arrives at 50 ms at the end point.
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, to, 0));
    }

    @Test
    public void serviceRegistersTheScreenOnReceiverWhichTheSdkGateKeepsQuietAbove25() {
        // The locker switch is turned on before the service is created, so the service starts with
        // the locker enabled.
        DownloadDatabaseHelper.getInstance(app).setLockerSwitch(true);
        Robolectric.buildService(LockAndUnLockScreenService.class).create();
        ShadowApplication shadowApp = shadowOf(app);
        boolean registered = false;
        for (ShadowApplication.Wrapper w : shadowApp.getRegisteredReceivers()) {
            registered |= w.broadcastReceiver instanceof UnLockScreenReceiver && w.intentFilter.hasAction(Intent.ACTION_SCREEN_ON);
        }
        assertTrue(registered);

        // Both broadcasts are delivered only when the main looper idles. After that, neither an
        // activity nor a service may have been started.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowApp.getNextStartedActivity());
        assertNull(shadowApp.getNextStartedService());
    }
}
