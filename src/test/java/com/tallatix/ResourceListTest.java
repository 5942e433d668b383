package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.tallatix.activity.DetailActivity;
import com.tallatix.activity.adapter.RVAdapter;
import com.tallatix.fragment.HomeFragment;
import com.tallatix.model.ResMode;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import diy.photo.editor.frame.live.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceListTest {

    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    static RecyclerView list(AppHost host, int type) {
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.getArguments().getInt("resource_type") == type) {
                return f.getView().findViewById(R.id.swipe_target);
            }
        }
        return null;
    }

    static ImageView heart(AppHost host) {
        return list(host, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_home_fav);
    }

    static int heartRes(AppHost host) {
        return shadowOf(heart(host).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachPageListsItsTypeLikesAndOpensTheDetailOrTheStore() throws Exception {
        AppHost host = StartTest.home();
        FragmentActivity home = (FragmentActivity) host.current();
        assertTrue(host.runUntil(() -> HomeTest.shownIds(home, 1).equals(Arrays.asList(103, 101, 102, 104))
                && HomeTest.shownIds(home, 2).equals(Arrays.asList(201, 203, 202))
                && HomeTest.shownIds(home, 3).equals(Arrays.asList(301, 303, 302)), 5000));
        host.find("reslist_bottom_wallpaper").performClick();
        ImageView image = list(host, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_home_wallpaper);
        assertTrue(host.runUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null, 5000));

        // Like, then the server's answer on a new start; then unlike.
        heart(host).performClick();
        assertTrue(host.runUntil(() -> heartRes(host) == R.drawable.home_fav_click, 5000));
        AppHost again = StartTest.home();
        assertTrue(again.runUntil(() -> list(again, 1).findViewHolderForAdapterPosition(0) != null, 5000));
        assertEquals(1, ((ResMode) ((RVAdapter) list(again, 1).getAdapter()).getItem(0)).isLike);
        assertEquals(R.drawable.home_fav_click, heartRes(again));
        heart(again).performClick();
        assertTrue(again.runUntil(() -> heartRes(again) == R.drawable.home_fav, 5000));

        again.find("reslist_bottom_keyboard").performClick();
        list(again, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
        again.run(100);
        assertEquals("market://details?id=example.keyboard.mint", again.systemIntents.get(0).intent.getDataString());
        again.find("reslist_bottom_wallpaper").performClick();
        list(again, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(again.runUntil(() -> again.current() instanceof DetailActivity, 1000));
        assertEquals(103, ((ResMode) again.current().getIntent().getParcelableExtra("param_name")).resourceId);
    }
}
