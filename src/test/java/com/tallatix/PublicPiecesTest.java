/*
 * Checks single screens and helpers, each opened directly rather than through the app's
 * navigation: the apply-success screen's timed progress and ad panel, the exit dialog's window
 * size, gravity and theme, the hook view's panel animation, and the device-info collector's stored
 * record. Time is advanced by idling the main looper, so delayed steps and animations finish
 * without real waiting. Private fields of DeviceInfo are read through the reflective field helper.
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tallatix.ad.appsuccess.ApplySuccessActivityForAd;
import com.tallatix.ad.appsuccess.DrawHookView;
import com.tallatix.ad.exit.ExitPushDialog;
import com.tallatix.util.DensityUtil;
import com.tallatix.util.DeviceInfo;
import com.tallatix.util.DeviceInfoCollector;
import com.tallatix.widget.BGAProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import diy.photo.editor.frame.live.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class PublicPiecesTest {

    @Test
    public void theApplySuccessScreenOpensWithItsLayoutAndRunsItsProgressToTheEnd() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.open(new Intent(RuntimeEnvironment.getApplication(), ApplySuccessActivityForAd.class), -1);
        BGAProgressBar progress = screen.findViewById(R.id.pb_downloading);
        View adLayout = screen.findViewById(R.id.main_ad_layout);
        // The ad panel starts hidden and is expected to show only once the progress has run out.
        assertEquals(View.GONE, adLayout.getVisibility());
        // A step a second, 5 to 10 of them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of looper time covers the longest count, so in every case progress has
        // reached its maximum.
        assertTrue(progress.getMax() >= 5 && progress.getMax() <= 10);
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals(screen.getString(R.string.apply_success), ((TextView) screen.findViewById(R.id.text_hook_title)).getText());
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theExitDialogShowsWithItsLayoutAndStyle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExitPushDialog dialog = new ExitPushDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog's window height is 250 dp converted to pixels, for example 500 px at density
        // 2.
        assertEquals(DensityUtil.dpToPx(activity, 250.0F), lp.height);
        assertEquals(Gravity.CENTER, lp.gravity);
        // Reading windowIsTranslucent from the dialog's themed context shows the dialog was built
        // with a translucent style. recycle returns the array afterwards.
        TypedArray style = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        assertTrue(style.getBoolean(0, false));
        style.recycle();
        // The first child of the inflated layout is the text view carrying the exit message.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.exit_push_text), ((TextView) layout.getChildAt(0)).getText().toString());
    }

    @Test
    public void theHookOpensItsPanelOnceAndLaterRedrawsLeaveItOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawHookView hook = new DrawHookView(activity);
        View panel = new View(activity);
        // The panel starts 100 wide and 0 high, and the hook is expected to grow its height once
        // its drawing completes.
        panel.setLayoutParams(new ViewGroup.LayoutParams(100, 0));
        View image = new View(activity);
        image.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        hook.setAnimView(panel, image);
        // A 180-pixel square layout and a matching bitmap canvas give the hook a size to draw at
        // without a real window.
        hook.layout(0, 0, 180, 180);
        Canvas canvas = new Canvas(Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888));
        // The circle takes 60 frames and the hook about 25 more.
        for (int i = 0; i < 100; i++) {
            hook.draw(canvas);
        }
        // The panel grows through an animation run on the main looper, and one second of idle time
        // carries it to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The open height is 285 dp in pixels, for example 855 px at density 3.
        int open = DensityUtil.dpToPx(activity, 285);
        assertEquals(open, panel.getLayoutParams().height);
        // A later redraw (a restarted animator would set the height back to 0 at once).
        hook.draw(canvas);
        assertEquals(open, panel.getLayoutParams().height);
    }

    @Test
    public void theDeviceInfoIsCollectedAndStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DeviceInfo[] heard = new DeviceInfo[1];
        // The collector works inside its constructor: it writes the record to the app's private
        // device_info file and hands the same data to the callback.
        new DeviceInfoCollector(app, info -> heard[0] = info);
        DeviceInfo stored;
        // The file holds one Java-serialized DeviceInfo, which is read back with
        // ObjectInputStream.
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("device_info"))) {
            stored = (DeviceInfo) in.readObject();
        }
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The field named buildId holds the screen size as width x height in pixels, for example
        // 1080x1920.
        assertEquals(screen.widthPixels + "x" + screen.heightPixels, field(stored, "buildId"));
        assertEquals(Build.VERSION.SDK_INT, field(stored, "osVersion"));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, field(stored, "apkVersionName"));
        // The callback's record must carry the same screen-size value as the stored one.
        assertEquals(field(stored, "buildId"), field(heard[0], "buildId"));
    }

    /** DeviceInfo only stores what it is given; nothing in the app reads it back. */
    static Object field(DeviceInfo info, String name) throws Exception {
        // getDeclaredField finds fields declared on DeviceInfo itself, and setAccessible lifts the
        // private access check. A primitive such as osVersion comes back boxed, so it compares
        // equal to the boxed SDK level.
        Field f = DeviceInfo.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(info);
    }
}
