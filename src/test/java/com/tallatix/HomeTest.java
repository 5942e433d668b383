/*
 * Robolectric tests of the home screen: a ViewPager of HomeFragment pages chosen by bottom tabs,
 * with the title following the page. They cover the theme flag removing a page, the lists
 * reloading when the network returns, the DIY list's ad rows, the stored sort choice, and the
 * error retry. shownIds reads the resource ids that a page's RecyclerView holds, by finding the
 * fragment with the matching "resource_type" argument. Most tests reach the home screen through
 * StartTest.home().
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallatix.activity.adapter.DiyListAdapter;
import com.tallatix.activity.adapter.RVAdapter;
import com.tallatix.ad.admob.AdmobModel;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.fragment.HomeFragment;
import com.tallatix.model.DiyResModel;
import com.tallatix.model.ResMode;
import com.tallatix.util.PrefsHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import diy.photo.editor.frame.live.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Applied once for the whole class, so every test loads lists from the same server.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    /** The ids the page of that resource type shows, in list order. */
    static List<Integer> shownIds(FragmentActivity home, int resourceType) {
        List<Integer> ids = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their "resource_type" argument. If more than one page matched,
            // their ids would be joined in fragment order.
            if (f instanceof HomeFragment && f.getArguments().getInt("resource_type") == resourceType) {
                // Each page's list is the RecyclerView swipe_target, with an RVAdapter of ResMode
                // items.
                RVAdapter adapter = (RVAdapter) ((RecyclerView) f.getView().findViewById(R.id.swipe_target)).getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    ids.add(((ResMode) adapter.getItem(i)).resourceId);
                }
            }
        }
        return ids;
    }

    @Test
    public void fourPagesWithTheirTabsAndTitles() throws Exception {
        AppHost host = StartTest.home();
        ViewPager pager = host.find("reslist_vp");
        assertEquals(4, pager.getAdapter().getCount());
        String[] tabs = {"reslist_bottom_wallpaper", "reslist_bottom_keyboard", "reslist_bottom_theme", "reslist_bottom_diy"};
        String[] titles = {"Live Wallpaper", "Keyboard", "Theme", "DIY"};
        for (int i = 0; i < 4; i++) {
            host.find(tabs[i]).performClick();
            host.run(100);
            // Tab i opens page (i+1) % 4: wallpaper 1, keyboard 2, theme 3, and DIY wraps to 0, so
            // DIY is the first page.
            assertEquals((i + 1) % 4, pager.getCurrentItem());
            assertEquals(titles[i], ((TextView) host.find("reslist_tv_title")).getText().toString());
        }
    }

    @Test
    public void themePageHiddenByTheFlag() throws Exception {
        AppHost host = new AppHost();
        // launch() stops at the splash, so the pref is written before the home screen reads it.
        host.launch();
        // As stored by an earlier start's remote config.
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "show_theme", false);
        host.find("splash_tv_time").performClick();
        host.run(200);
        // Without the theme page, three pages remain and the theme tab is removed from the layout.
        assertEquals(3, ((ViewPager) host.find("reslist_vp")).getAdapter().getCount());
        assertEquals(View.GONE, host.find("reslist_bottom_theme").getVisibility());
    }

    @Test
    public void listsReloadWhenTheNetworkComesBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept here so that it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Having no active network makes the app treat itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost host = StartTest.home();
        host.run(500);
        TextView diyError = host.find("tv_home_error");  // the first page's (DIY)
        assertTrue(diyError.isShown());
        assertEquals("Network unavailable, tap to retry", diyError.getText().toString());
        // The failed load does not leave the progress bar spinning.
        assertEquals(View.GONE, host.find("reslist_progressbar").getVisibility());
        ((ViewPager) host.find("reslist_vp")).setCurrentItem(1);
        host.run(1000);
        // The wallpaper page (type 1) also loaded nothing while offline.
        assertTrue(shownIds((FragmentActivity) host.current(), 1).isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);
        // The connectivity broadcast reaches the app's registered receivers, and the wallpaper
        // list must then reload on its own.
        host.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.runUntil(() -> !shownIds((FragmentActivity) host.current(), 1).isEmpty(), 5000));
    }

    @Test
    public void diyListAdsGoInWhereTheListHasRoom() {
        // One template: the first list ad follows it.
        List<DiyResModel> one = new ArrayList<>(Arrays.asList(new DiyResModel()));
        // Inserted after the single template, the ad becomes the item at index 1.
        new DiyListAdapter(RuntimeEnvironment.getApplication(), one).insertAd(ADSlot.LIST_NATIVED, new AdmobModel());
        assertTrue(one.get(1).isad);
        // Five templates and no ad: a further slot's ad has no ad to follow, and the rows stay.
        List<DiyResModel> models = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            models.add(new DiyResModel());
            models.get(i).resourceId = i;
        }
        DiyListAdapter adapter = new DiyListAdapter(RuntimeEnvironment.getApplication(), models);
        List<Integer> tapped = new ArrayList<>();
        adapter.setOnItemClickListener(new DiyListAdapter.ItemClickListener() {
            public void onItemClick(View view, DiyResModel model) {
                tapped.add(model.resourceId);
            }

            public void onItemLongClick(View view, DiyResModel model) {
            }
        });
        // laidOut binds the adapter so that view holders exist for each position.
        RecyclerView rv = ResourceListTest.laidOut(adapter);
        // No LIST_NATIVED ad is in this list, so the LIST_NATIVED2 ad has nothing to follow and is
        // not inserted.
        adapter.insertAd(ADSlot.LIST_NATIVED2, new AdmobModel());
        // Running the main looper applies any posted adapter updates before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, models.size());
        // Position 3 still maps to resourceId 3, so clicks hit the right template with no shift
        // from an ad row.
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Arrays.asList(3), tapped);
    }

    @Test
    public void sortChoiceIsStoredAndTheListReloadsInIt() throws Exception {
        AppHost host = StartTest.home();
        // The wallpaper tab shows page 1, whose default order is checked next.
        host.find("reslist_bottom_wallpaper").performClick();
        FragmentActivity home = (FragmentActivity) host.current();
        assertTrue(host.runUntil(() -> shownIds(home, 1).equals(Arrays.asList(103, 101, 102, 104)), 5000));
        host.find("reslist_iv_sort").performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        // Choosing "new" closes the dialog, stores "newSort" and reloads the list in the new
        // order.
        sort.findViewById(R.id.sort_rb_new).performClick();
        assertFalse(sort.isShowing());
        assertEquals("newSort", PrefsHelper.getString(home, "list_sort_type", null));
        assertTrue(host.runUntil(() -> shownIds(home, 1).equals(Arrays.asList(104, 102, 101, 103)), 5000));
    }

    @Test
    public void diyListErrorOffersRetryAndReleasesTheTabs() throws Exception {
        AppHost host = StartTest.home();
        // This gives the DIY page time to get the server's error.
        host.run(2000);
        View error = host.find("tv_home_error");  // the first page's (DIY)
        assertEquals("Server error, tap to retry", ((TextView) error).getText().toString());
        // The retry fails again, so the error stays and the progress bar is hidden.
        error.performClick();
        host.run(500);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, host.find("reslist_progressbar").getVisibility());
        // The failed load does not block the tabs, so keyboard opens page 2.
        host.find("reslist_bottom_keyboard").performClick();
        assertEquals(2, ((ViewPager) host.find("reslist_vp")).getCurrentItem());
    }
}
