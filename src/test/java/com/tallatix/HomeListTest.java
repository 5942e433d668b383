package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.tallatix.activity.ResListActivity;
import com.tallatix.activity.adapter.RVAdapter;
import com.tallatix.fragment.HomeFragment;
import com.tallatix.model.ResMode;
import com.tallatix.util.PrefsHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import diy.photo.editor.frame.live.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    /** The ids the page of that resource type shows, in list order. */
    static List<Integer> shownIds(FragmentActivity home, int resourceType) {
        List<Integer> ids = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.getArguments().getInt("resource_type") == resourceType) {
                RVAdapter adapter = (RVAdapter) ((RecyclerView) f.getView().findViewById(R.id.swipe_target)).getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    ids.add(((ResMode) adapter.getItem(i)).resourceId);
                }
            }
        }
        return ids;
    }

    @Test
    public void liveWallpaperPageListsTheServersWallpapersInTheStoredOrder() throws Exception {
        PrefsHelper.putString2(RuntimeEnvironment.getApplication(), "list_sort_type", "newSort");
        AppHost host = new AppHost();
        host.launch();
        assertTrue(host.runUntil(() -> host.current() instanceof ResListActivity
                && !shownIds((FragmentActivity) host.current(), 1).isEmpty(), 15000));
        // Newest first, as stubs/server/data/content.json dates them.
        assertEquals(Arrays.asList(104, 102, 101, 103), shownIds((FragmentActivity) host.current(), 1));
    }
}
