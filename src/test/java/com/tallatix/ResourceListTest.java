/*
 * Checks the resource lists on the home screen. Each type's page is a HomeFragment whose list
 * shows the server's entries in order. Likes toggle the heart and survive a fresh start, and
 * tapping an entry opens the detail screen or, on the keyboard page, the store. Helpers find a
 * page's list by its resource_type argument and read the heart drawable through the resource id it
 * was created from. A separate test lays an RVAdapter out on a plain activity to see that an ad
 * entry gets a cell.
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.tallatix.activity.DetailActivity;
import com.tallatix.activity.adapter.RVAdapter;
import com.tallatix.ad.fan.FanAdModel;
import com.tallatix.fragment.HomeFragment;
import com.tallatix.model.ResMode;
import com.facebook.ads.NativeAd;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import diy.photo.editor.frame.live.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceListTest {

    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    static RecyclerView list(AppHost host, int type) {
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their resource_type argument. The tests below use 1 for the
            // wallpaper tab and 3 for the keyboard tab.
            if (f instanceof HomeFragment && f.getArguments().getInt("resource_type") == type) {
                return f.getView().findViewById(R.id.swipe_target);
            }
        }
        // Returns null when no page of that type is attached, and callers then fail with a
        // NullPointerException.
        return null;
    }

    static ImageView heart(AppHost host) {
        // Row 0 must already be laid out, or findViewHolderForAdapterPosition returns null.
        return list(host, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_home_fav);
    }

    static int heartRes(AppHost host) {
        // The drawable is compared by the resource id it was created from, for example
        // home_fav_click after a like.
        return shadowOf(heart(host).getDrawable()).getCreatedFromResId();
    }

    /** The adapter's rows laid out in a two-column list on a plain screen. */
    static RecyclerView laidOut(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new GridLayoutManager(activity, 2));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        // Idling the main looper runs the pending layout pass, so the rows exist before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    /** An entry marked as an ad, holding a native ad, as the lists take one. */
    static ResMode adEntry() {
        ResMode entry = new ResMode();
        entry.isad = true;
        // resType 2 is set alongside isad, with a native ad inside the FanAdModel.
        entry.resType = 2;
        FanAdModel ad = new FanAdModel();
        ad.setMetaNatived(new NativeAd());
        entry.ad = ad;
        return entry;
    }

    @Test
    public void anAdEntryGetsItsAdCell() {
        RVAdapter adapter = new RVAdapter(RuntimeEnvironment.getApplication(), Collections.singletonList(adEntry()));
        // A single child means the adapter built a cell for the ad entry rather than leaving the
        // list empty.
        assertEquals(1, laidOut(adapter).getChildCount());
    }

    @Test
    public void eachPageListsItsTypeLikesAndOpensTheDetailOrTheStore() throws Exception {
        AppHost host = StartTest.home();
        FragmentActivity home = (FragmentActivity) host.current();
        // The three pages load asynchronously. Each must list its ids in the server's order within
        // the limit, for example 103, 101, 102, 104 for wallpapers.
        assertTrue(host.runUntil(() -> HomeTest.shownIds(home, 1).equals(Arrays.asList(103, 101, 102, 104))
                && HomeTest.shownIds(home, 2).equals(Arrays.asList(201, 203, 202))
                && HomeTest.shownIds(home, 3).equals(Arrays.asList(301, 303, 302)), 5000));
        host.find("reslist_bottom_wallpaper").performClick();
        ImageView image = list(host, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_home_wallpaper);
        // Waits until the first wallpaper's image has been loaded into a bitmap.
        assertTrue(host.runUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null, 5000));

        // Like, then the server's answer on a new start; then unlike.
        heart(host).performClick();
        assertTrue(host.runUntil(() -> heartRes(host) == R.drawable.home_fav_click, 5000));
        // A second home start asks the server again, so a checked heart there shows the like was
        // stored on the server, not just in the old view.
        AppHost again = StartTest.home();
        assertTrue(again.runUntil(() -> list(again, 1).findViewHolderForAdapterPosition(0) != null, 5000));
        assertEquals(1, ((ResMode) ((RVAdapter) list(again, 1).getAdapter()).getItem(0)).isLike);
        assertEquals(R.drawable.home_fav_click, heartRes(again));
        heart(again).performClick();
        assertTrue(again.runUntil(() -> heartRes(again) == R.drawable.home_fav, 5000));

        again.find("reslist_bottom_keyboard").performClick();
        list(again, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
        again.run(100);
        // The keyboard entry opens its package's market details page through a system intent
        // recorded by AppHost.
        assertEquals("market://details?id=example.keyboard.mint", again.systemIntents.get(0).intent.getDataString());
        again.find("reslist_bottom_wallpaper").performClick();
        list(again, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(again.runUntil(() -> again.current() instanceof DetailActivity, 1000));
        // The tapped first entry, 103, reaches the detail screen as a ResMode in the param_name
        // extra.
        assertEquals(103, ((ResMode) again.current().getIntent().getParcelableExtra("param_name")).resourceId);
    }
}
