/*
 * Robolectric tests for the DIY template flow: a push-style launch opens the editor, regions are
 * filled through the image picker, the picture is saved into a preview scene, and applying it
 * starts the live wallpaper chooser. Before each test, gallery() registers MediaImages under
 * MediaStore's authority and writes two solid-colour photos, so the picker's grid has rows to
 * show. The helpers openEditor(), pick(), allow() and touch() drive the screens through the shared
 * AppHost, and each one expects a particular activity to be current when it is called. Other tests
 * cover the SVG mask decoder, locked templates, load failures, the save screen and picker
 * recreation.
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallatix.activity.DiyActivity;
import com.tallatix.activity.DiyEditActivity;
import com.tallatix.activity.ImageSelectActivity;
import com.tallatix.activity.ResListActivity;
import com.tallatix.activity.ResultActivity;
import com.tallatix.activity.SaveActivity;
import com.tallatix.activity.SplashActivity;
import com.tallatix.model.DiyResModel;
import com.tallatix.model.ShareModel;
import com.tallatix.net.FileCacheManager;
import com.tallatix.svgandroid.SvgDecoder;
import com.tallatix.util.PrefsHelper;
import com.tallatix.widget.CropRegionLayout;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import diy.photo.editor.frame.live.wallpaper.R;

/** Jobs 13-16: the DIY editor, the picker, the save screen and the DIY preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DiyEditorTest {

    /**
     * Applied once around the whole class, so every test in it uses the same server that
     * AppHost.server() provides.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    /** MediaStore's images (stand-in for the media provider): id and file of each row. */
    public static class MediaImages extends ContentProvider {
        /**
         * Each row is {_id, file path}, in the cursor's column order. The list is static because
         * Robolectric creates the provider instance itself, so the tests can only reach the data
         * through the class.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection, selection and sort order are ignored. Any path containing
            // "thumbnails" gets an empty cursor, so thumbnail lookups find nothing while image
            // queries get every row.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            for (Object[] row : uri.getPath().contains("thumbnails") ? new ArrayList<Object[]>() : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are never stored: insert returns no Uri, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * JUnit creates a new instance for each test, so each test drives its own AppHost.
     */
    private final AppHost host = new AppHost();

    @Before
    public void gallery() throws Exception {
        // The path roots FileProvider keeps from an earlier test's storage directory.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Once this is registered, the app's ContentResolver queries on MediaStore URIs reach
        // MediaImages.
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        // The rows are static, so without this clear each test would add a further two rows with
        // the same ids.
        MediaImages.rows.clear();
        // This writes two 800x600 photos: DCIM/0.png is red with id 1, and DCIM/1.png is green
        // with id 2. With the camera at grid position 0, pick(order, 1) chooses the red photo and
        // pick(order, 2) the green one.
        int[] colors = {Color.RED, Color.GREEN};
        for (int i = 0; i < colors.length; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + i + ".png");
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so each decoded pixel keeps the exact colour that the tests
                // assert.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MediaImages.rows.add(new Object[]{i + 1, file.getPath()});
        }
    }

    /** Opens the server's template as a push's launch does, and waits until it is shown. */
    private void openEditor() throws Exception {
        // The extras carry the template a push names: resource type "4", id "401" and the package
        // name.
        host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("resourceType", "4").putExtra("resourceId", "401")
                .putExtra("pkgName", "example.diy.twinframe"), -1);
        // This waits up to 20 s until the editor is current, it is the only window (no popup or ad
        // above it), and its save button is shown.
        assertTrue(host.runUntil(() -> host.current() instanceof DiyEditActivity
                && host.windows().size() == 1 && host.find("diy_edit_save").isShown(), 20000));
    }

    /**
     * order is the region's child index in CropViewGroup. The template used here has two regions,
     * 0 and 1.
     */
    private CropRegionLayout region(int order) {
        return (CropRegionLayout) ((ViewGroup) host.find("CropViewGroup")).getChildAt(order);
    }

    /**
     * This is the request that allow() last granted. getLastRequestedPermission keeps returning
     * the same request after it is handled, and without this check a second allow() would grant it
     * and deliver the result again.
     */
    private ShadowActivity.PermissionsRequest answered;

    /** The user allows what the picker asks for (the system's permission dialog). */
    private void allow() throws Exception {
        // The cast fails unless the picker is the current activity.
        ImageSelectActivity picker = (ImageSelectActivity) host.current();
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        if (asked != null && asked != answered) {
            answered = asked;
            // The permission is granted on the application's shadow before the result is
            // delivered, so permission checks made while handling the result pass. Result code 0
            // is PackageManager.PERMISSION_GRANTED.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
            host.run(300);
        }
    }

    /** Taps the region (away from its "+") and picks the grid cell at position (0 is the camera). */
    private void pick(int order, int position) throws Exception {
        // The tap at (20, 20) reaches the region's own touch handling instead of its "+" child.
        // Either one should open the picker.
        touch(region(order), MotionEvent.ACTION_DOWN, 20, 20);
        touch(region(order), MotionEvent.ACTION_UP, 20, 20);
        host.run(600);
        allow();
        RecyclerView grid = host.find("rv_pic_select_view");
        // Position 2 is bound only once the camera cell and both gallery rows are in the grid,
        // which needs the permission granted.
        assertTrue(host.runUntil(() -> grid.findViewHolderForAdapterPosition(2) != null, 3000));
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.run(300);
        // If the editor is not back yet, the pick raised a further permission request, so it is
        // answered here.
        if (!(host.current() instanceof DiyEditActivity)) {
            allow();
        }
        assertTrue(host.runUntil(() -> host.current() instanceof DiyEditActivity, 3000));
        // hasImage shows that the picker's result reached the intended region.
        assertTrue(region(order).hasImage);
    }

    /**
     * xy holds x,y pairs, one pair per pointer, and the pointer ids are 0..n-1. For example, four
     * values give a two-finger event. Times, meta and button state, device, edge flags, source and
     * flags are all 0, and both precisions are 1. dispatchTouchEvent runs the view's own gesture
     * handling.
     */
    private static void touch(View v, int action, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * mapVectors ignores translation, so mapped(r, 1, 0) shows only the scale and rotation. A
     * scale of 2 gives (2, 0), and a further quarter turn clockwise gives (0, 2), because screen y
     * points down.
     */
    private float[] mapped(CropRegionLayout r, float x, float y) {
        float[] point = {x, y};
        r.getSuppMatrix().mapVectors(point);
        return point;
    }

    @Test
    public void maskShapesFollowRelativeMovesAndArcs() {
        String svg = "<svg viewBox=\"0 0 150 100\">"
                + "<path d=\"M0 0 h50 m-40 10 h30 v30 h-30 z m0 50 h30 v30 h-30 z\"/>"
                + "<path d=\"M60 10 a10 10 0 0 1 30 0 V40 H60 Z\"/>"
                + "<path d=\"M110 60 A10 10 0 0 1 140 60 v30 h-30 z\"/></svg>";
        // The mask is rendered at its viewBox size of 150x100, so pixel coordinates equal path
        // coordinates.
        Bitmap mask = SvgDecoder.decode(new ByteArrayInputStream(svg.getBytes()), 150, 100).renderBitmap(0, 0);
        // After h50 the pen is at (50,0), and m-40 10 moves it to (10,10). The z returns to
        // (10,10), so m0 50 starts the second square at (10,60), covering 10..40 by 60..90, which
        // includes (25,75).
        assertEquals(255, Color.alpha(mask.getPixel(25, 75)));  // a square after a relative move and a close
        // The arc runs from (60,10) to (90,10). V40 and H60 then close a box spanning x 60..90 and
        // y 10..40, which includes (80,35).
        assertEquals(255, Color.alpha(mask.getPixel(80, 35)));  // lines after a relative arc
        // The arc ends at (140,60), and the relative v30 and h-30 start there. This gives corners
        // (140,90) and (110,90), so (125,75) lies inside.
        assertEquals(255, Color.alpha(mask.getPixel(125, 75))); // relative lines after an arc
    }

    @Test
    public void templateIsFilledMovedSavedIntoThePreviewAndApplied() throws Exception {
        openEditor();
        host.screenshot("diy-editor");
        // The template has two crop regions.
        assertEquals(2, ((ViewGroup) host.find("CropViewGroup")).getChildCount());
        // Child 1 of each region is the "+" that the next step clicks to open the picker. Both are
        // shown while the regions are empty.
        assertTrue(region(0).getChildAt(1).isShown() && region(1).getChildAt(1).isShown());
        // At w360dp and Robolectric's default density, 360 dp is 360 px, so the mask is scaled to
        // the full screen width.
        assertEquals(360, ((ImageView) host.find("iv_mask")).getDrawable().getIntrinsicWidth());

        region(0).getChildAt(1).performClick();
        host.run(300);
        RecyclerView grid = host.find("rv_pic_select_view");
        // The single item is the camera cell. Gallery rows appear only after the grant.
        assertEquals(1, grid.getAdapter().getItemCount()); // nothing listed before the grant
        ShadowActivity.PermissionsRequest asked = shadowOf(host.current()).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Backing out leaves the request unanswered, so the later pick() must grant it through
        // allow().
        host.current().onBackPressed();
        host.run(300);
        pick(0, 1); // the gallery's first photo, once the permission is granted
        pick(1, 0); // the camera
        // systemIntents records the intents sent outside the app. The last one should be the
        // camera's capture request.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.systemIntents.get(host.systemIntents.size() - 1).intent.getAction());

        CropRegionLayout r = region(0);
        // This is a one-finger drag from (100,100) to (160,150), so the image's translation
        // becomes (60, 50).
        touch(r, MotionEvent.ACTION_DOWN, 100, 100);
        touch(r, MotionEvent.ACTION_MOVE, 140, 130);
        touch(r, MotionEvent.ACTION_MOVE, 160, 150);
        touch(r, MotionEvent.ACTION_UP, 160, 150);
        float[] t = new float[9];
        r.getSuppMatrix().getValues(t);
        assertEquals(60, t[Matrix.MTRANS_X], 0.01); // dragged by (60, 50)
        assertEquals(50, t[Matrix.MTRANS_Y], 0.01);
        touch(r, MotionEvent.ACTION_DOWN, 100, 100);
        // A second pointer goes down at index 1, so the span between the two fingers is 200.
        touch(r, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100);
        touch(r, MotionEvent.ACTION_MOVE, 80, 100, 320, 100);
        // The asserted factor of 2 is 480/240: the span 480 here divided by the span 240 at the
        // first move, not by the 200 at pointer-down.
        touch(r, MotionEvent.ACTION_MOVE, -40, 100, 440, 100);
        assertEquals(2, mapped(r, 1, 0)[0], 0.01); // pinched apart: twice the size
        // The fingers now sit vertically at the same 480 span around the same midpoint (200,100).
        // The vector between them turns from (480,0) to (0,480), which is a quarter turn
        // clockwise, and the scale stays 2.
        touch(r, MotionEvent.ACTION_MOVE, 200, -140, 200, 340);
        assertEquals(2, mapped(r, 1, 0)[1], 0.01); // turned a quarter clockwise with the fingers
        host.screenshot("diy-editor-filled");

        host.find("diy_edit_save").performClick();
        // Saving leads to the DIY preview. Apply is enabled once the scene files are written.
        assertTrue(host.runUntil(() -> host.current() instanceof DiyActivity && host.find("diy_bt_apply").isEnabled(), 10000));
        // The scene directory is named after the template's package, under the app's external
        // cache.
        File scene = new File(host.current().getExternalCacheDir(), "diy/lwp/diy_example.diy.twinframe/preview/lwp");
        Bitmap photo1 = BitmapFactory.decodeFile(new File(scene, "photo1.png").getPath());
        // photo1 holds region 1's camera picture, cut to the region's 300 px width. Its centre is
        // expected to be blue.
        assertEquals(300, photo1.getWidth());
        assertEquals(Color.BLUE, photo1.getPixel(150, 120));
        assertEquals(0, Color.alpha(photo1.getPixel(0, 0))); // outside region 1's rounded shape
        assertEquals(300, BitmapFactory.decodeFile(new File(scene, "photo0.png").getPath()).getWidth());

        // Applying should send the live wallpaper chooser intent and then show the result screen.
        host.find("diy_bt_apply").performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ResultActivity, 5000));
        assertEquals(android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
                host.systemIntents.get(host.systemIntents.size() - 1).intent.getAction());
        RecyclerView related = host.find("result_rv");
        assertTrue(host.runUntil(() -> related.getAdapter().getItemCount() == 5, 5000)); // "Related" and the four wallpapers
        // The error text stays hidden when the related list loads.
        assertFalse(host.find("result_error_tv").isShown());
    }

    @Test
    public void theExitPopupSharesToTheSaveScreenWhichSharesAndGoesHome() throws Exception {
        openEditor();
        pick(0, 1);
        // Region 1 gets the green photo, the second gallery row.
        pick(1, 2);
        host.current().onBackPressed(); // every region filled: the exit popup
        // The popup is the newest entry in the host's window list.
        View popup = host.windows().get(host.windows().size() - 1);
        popup.findViewById(R.id.btn_save).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof SaveActivity, 5000));
        host.screenshot("diy-save");
        Bitmap shown = ((BitmapDrawable) ((ImageView) host.find("save_iv_shareImage")).getDrawable()).getBitmap();
        // The shared picture is screen-wide, and its point (180,120) is expected to show region
        // 0's red photo.
        assertEquals(360, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(180, 120));

        host.find("save_iv_share").performClick();
        host.run(300);
        // Sharing goes out as a chooser that wraps the send intent.
        Intent chooser = host.systemIntents.get(host.systemIntents.size() - 1).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The stream Uri must open through the content resolver, which needs a working
        // FileProvider. gallery() resets sCache for this reason.
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
        // Home leaves the save screen for the resource list.
        host.find("save_iv_home").performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ResListActivity, 3000));
    }

    @Test
    public void anEmptyRegionIsNamedAndBackLeavesTheEditor() throws Exception {
        openEditor();
        host.run(5000); // the exit interstitial has answered no fill: the editor stays
        pick(0, 1);
        // With region 1 still empty, both save and share refuse and each shows the unselected
        // toast, which makes two toasts.
        host.find("diy_edit_save").performClick();
        host.find("diy_edit_share").performClick();
        host.run(1000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.diy_edit_unselect_str), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        Activity editor = host.current();
        assertTrue(editor instanceof DiyEditActivity);
        host.find("edit_iv_back").performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ResListActivity, 3000));
        // Back returns to the list and finishes the editor.
        assertTrue(editor.isFinishing());
    }

    /**
     * The template is set directly on the application and the editor is opened without the splash.
     * type decides the lock: the test below shows that type 2 unlocks for a week after use, while
     * type 3 stays locked.
     */
    private Activity openLocked(int type) throws Exception {
        DiyResModel model = new DiyResModel();
        model.pkgName = "example.diy.twinframe";
        model.resourceId = 401;
        model.type = type;
        AhaApplication.getInstance().diyResModel = model;
        Activity editor = host.open(new Intent(RuntimeEnvironment.getApplication(), DiyEditActivity.class), -1);
        host.run(1000);
        return editor;
    }

    @Test
    public void lockedTemplatesWaitForTheVideoUnlessUsedThisWeek() throws Exception {
        // With no stored use time, the type 2 template shows the unlock mask.
        Activity editor = openLocked(2);
        assertTrue(host.find("unlock_mask").isShown());
        host.find("btn_unlock").performClick();
        host.run(1000); // the video answers no fill
        // When the video gets no fill, the unlock fails and the editor closes.
        assertEquals("Unlock failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        // A use 6 days ago is within a week, so type 2 opens unlocked, while type 3 still shows
        // the mask.
        PrefsHelper.putLong(editor, "401_usetime", System.currentTimeMillis() - 6 * 86400000L);
        openLocked(2);
        assertFalse(host.find("unlock_mask").isShown());
        openLocked(3);
        assertTrue(host.find("unlock_mask").isShown());
        // A use 8 days ago has run out, so the mask is back.
        PrefsHelper.putLong(editor, "401_usetime", System.currentTimeMillis() - 8 * 86400000L);
        openLocked(2);
        assertTrue(host.find("unlock_mask").isShown());
        RewardedVideoAd.fillNextLoadForTest(); // a video that plays to its end unlocks for a week
        host.find("btn_unlock").performClick();
        host.run(1000);
        assertFalse(host.find("unlock_mask").isShown());
        // A completed video stores the current time as the use time, so it is within a minute of
        // now.
        assertTrue(System.currentTimeMillis() - PrefsHelper.getLong(editor, "401_usetime", 0) < 60000);
    }

    @Test
    public void aTemplateWhoseDetailOrSceneFailsSaysSoAndLeaves() throws Exception {
        // One package has no template detail and the other has no scene. Both should open the
        // editor and then close it with the load failure toast.
        for (String pkg : new String[]{"example.diy.unknown", "example.diy.missingscene"}) {
            host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                    .putExtra("resourceType", "4").putExtra("resourceId", "402").putExtra("pkgName", pkg), -1);
            assertTrue(host.runUntil(() -> host.current() instanceof DiyEditActivity, 10000));
            Activity editor = host.current();
            assertTrue(host.runUntil(editor::isFinishing, 8000));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_resource_fialure), ShadowToast.getTextOfLatestToast());
        }
        // A fetch that nobody listens to fails quietly, without taking its thread down.
        List<Throwable> crashes = new ArrayList<>();
        // The current handler is kept so that it can be restored.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // This collects exceptions that go uncaught on any thread, including the fetch's
        // background thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // This fetches a missing file with a null listener.
            FileCacheManager.getInstance(RuntimeEnvironment.getApplication(), "diy/file").fetch("http://www.api.example/lwps/files/none.zip", null);
            // This is real time, giving the background fetch time to fail.
            Thread.sleep(2000);
        } finally {
            // The handler is restored in finally, so later tests get it back even if the fetch
            // throws.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list puts any collected crashes in the failure message.
        assertEquals(new ArrayList<>(), crashes);
    }

    @Test
    public void aSaveWaitingForTheSceneThatFailedEndsWithTheEditor() throws Exception {
        host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("resourceType", "4").putExtra("resourceId", "402").putExtra("pkgName", "example.diy.missingscene"), -1);
        assertTrue(host.runUntil(() -> host.current() instanceof DiyEditActivity && host.find("diy_edit_save").isShown(), 10000));
        DiyEditActivity editor = (DiyEditActivity) host.current();
        // This hands the editor a picked photo for region 0 directly (request code 1000, path of
        // the first gallery file), skipping the picker.
        editor.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("order", 0).putExtra("data", (String) MediaImages.rows.get(0)[1]));
        host.run(300);
        // The save waits for a scene that failed to load, so the editor is expected to finish.
        host.find("diy_edit_save").performClick();
        assertTrue(host.runUntil(editor::isFinishing, 8000));
        host.run(500);
        // No live thread may still have a DiyEditActivity frame on its stack. The waiting save
        // work has to end along with the editor.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(DiyEditActivity.class.getName()))));
    }

    @Test
    public void aSecondPictureReachingTheOpenSaveScreenIsShown() throws Exception {
        // The save screen is opened twice: first with "lauch" true and the red picture, then with
        // false and the green one.
        for (int i = 0; i < 2; i++) {
            Uri picture = Uri.fromFile(new File((String) MediaImages.rows.get(i)[1]));
            host.open(new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                    .putExtra("param_name", new ShareModel(picture, "example.diy.twinframe")).putExtra("lauch", i == 0), -1);
        }
        Bitmap shown = ((BitmapDrawable) ((ImageView) host.find("save_iv_shareImage")).getDrawable()).getBitmap();
        // Green means that the second picture replaced the first on the already open screen.
        assertEquals(Color.GREEN, shown.getPixel(0, 0));
    }

    @Test
    public void aPhotoTakenWhileThePickerWasKilledComesBack() throws Exception {
        // Granting storage up front means the picker asks for no permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class).putExtra("order", 1);
        ActivityController<ImageSelectActivity> picker = Robolectric.buildActivity(ImageSelectActivity.class, start).setup();
        // This starts the camera capture from the picker.
        picker.get().onCameraClick();
        Bundle state = new Bundle();
        // The picker is torn down with its state saved, as when the system kills it while the
        // camera is open.
        picker.pause().stop().saveInstanceState(state).destroy();
        ImageSelectActivity again = Robolectric.buildActivity(ImageSelectActivity.class, start).setup(state).get();
        // The capture result arrives with no Intent, so the returned path can only come from the
        // recreated picker itself.
        shadowOf(again).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertNotNull(shadowOf(again).getResultIntent().getStringExtra("data"));
    }
}
