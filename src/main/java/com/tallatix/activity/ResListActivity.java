/*
 * Hosts a swipeable pager of three or four resource list pages, with a bottom tab bar, a title bar
 * and a side drawer menu. onCreate builds the pages and tabs first, then the title bar, and then
 * registers a connectivity receiver. The pager's page-change listener is where the shown page is
 * refreshed and the tabs are restyled. Pages load lazily: network recovery and a changed sort
 * order mark pages as pending, and a page reloads only when it is current and pending. Fragments
 * report load start and end through the load listener, which shows the progress bar and blocks tab
 * taps in between.
 */
package com.tallatix.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallatix.AhaApplication;
import com.tallatix.ad.LogUtil;
import com.tallatix.dialog.SortDialog;
import com.tallatix.fragment.BaseFragment;
import com.tallatix.fragment.DIYListFragment;
import com.tallatix.fragment.HomeFragment;
import com.tallatix.receiver.NetWorkReceiver;
import com.tallatix.util.AppUtils;
import com.tallatix.util.EventTracker;
import com.tallatix.util.NetworkUtil;
import com.tallatix.util.PrefsHelper;
import com.tallatix.widget.CanStopScrollViewPager;

import diy.photo.editor.frame.live.wallpaper.R;

import java.util.ArrayList;

/**
 * 资源列表页面
 */
public class ResListActivity extends BaseActivity implements View.OnClickListener, DIYListFragment.LoadListener {
    /*主界面*/
    private View diyTab, wallpaperTab, keyboardTab, themeTab;
    private ImageView diyIcon, wallpaperIcon, keyboardIcon, themeIcon;
    private TextView diyText, wallpaperText, keyboardText, themeText;
    private CanStopScrollViewPager viewPager;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView titleText;
    private ProgressBar progressBar;
    private ImageView sortButton;
    /**
     * Last known connectivity state. It is seeded in onCreate and flipped by the receiver, so a
     * connect broadcast reloads pages only after a disconnected state.
     */
    private boolean networkAvailable;
    /**
     * False between onLoadStarted and onLoadFinished. While it is false, onClick drops tab taps;
     * this code does not block swiping the pager.
     */
    private boolean clickable = true;
    private NetWorkReceiver networkReceiver;

    /**
     * Recreated on every showSortDialog call, so it holds only the most recent dialog.
     */
    SortDialog sortDialog;

    /*各标签页的Fragment*/
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * 页面索引
     */
    private int currentIndex = 0;
    private int pendingIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_drawer);
        // Read before the receiver is registered. If the device starts online, the first connect
        // broadcast then finds the flag already true and triggers no reload.
        networkAvailable = NetworkUtil.isNetworkAvailable(AhaApplication.getInstance());
        initContent();
        initTopBar();
        registerNetworkReceiver();
    }

    private void initTopBar() {
        titleText = (TextView) findViewById(R.id.reslist_tv_title);
        // Acts as a drawer toggle: an open drawer is closed, otherwise an event is logged and the
        // drawer opens.
        findViewById(R.id.reslist_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    EventTracker.trackEvent("Mall_Page", "action_mall_drawer", null, 0L);
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        sortButton = (ImageView) findViewById(R.id.reslist_iv_sort);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog(ResListActivity.this);
            }
        });
    }

    private void initContent() {
        progressBar = (ProgressBar) findViewById(R.id.reslist_progressbar);
        diyTab = findViewById(R.id.reslist_bottom_diy);
        keyboardTab = findViewById(R.id.reslist_bottom_keyboard);
        wallpaperTab = findViewById(R.id.reslist_bottom_wallpaper);
        themeTab = findViewById(R.id.reslist_bottom_theme);

        diyIcon = (ImageView) findViewById(R.id.reslist_bottom_iv_diy);
        diyText = (TextView) findViewById(R.id.reslist_bottom_tv_diy);

        wallpaperIcon = (ImageView) findViewById(R.id.reslist_bottom_iv_wallpaper);
        wallpaperText = (TextView) findViewById(R.id.reslist_bottom_tv_wallpaper);

        keyboardIcon = (ImageView) findViewById(R.id.reslist_bottom_iv_keyboard);
        keyboardText = (TextView) findViewById(R.id.reslist_bottom_tv_keyboard);

        themeIcon = (ImageView) findViewById(R.id.reslist_bottom_iv_theme);
        themeText = (TextView) findViewById(R.id.reslist_bottom_tv_theme);

        // The theme tab gets its listener further down, and only when the theme page is created.
        wallpaperTab.setOnClickListener(this);
        keyboardTab.setOnClickListener(this);
        diyTab.setOnClickListener(this);


        viewPager = (CanStopScrollViewPager) findViewById(R.id.reslist_vp);

        // List index equals pager position: DIY at 0, then HomeFragment pages. The factory
        // argument matches the position at 0 and 1, but is 3 for position 2 and 2 for position 3.
        // Each page reports its loads to this activity through setListener.
        DIYListFragment diyFragment = DIYListFragment.newInstance(0);
        diyFragment.setListener(this);
        HomeFragment livewpFragment = HomeFragment.newInstance(1);
        livewpFragment.setListener(this);
        HomeFragment keyboardFragment = HomeFragment.newInstance(3);
        keyboardFragment.setListener(this);
        fragments.add(0, diyFragment);
        fragments.add(1, livewpFragment);
        fragments.add(2, keyboardFragment);

        // The stored flag defaults to true and decides whether a fourth page exists. Its negation
        // is stored on the application object as themeHidden, which ResultActivity sends back as
        // showTheme.
        boolean showTheme = PrefsHelper.getBoolean(AhaApplication.getInstance(), "show_theme", true);
        Log.i("lwp_diy", "Home List  showTheme = " + showTheme);
        AhaApplication.getInstance().themeHidden = !showTheme;
        // When the theme page is skipped, the tab is hidden and the pager has only three pages, so
        // position 3 cannot be reached.
        if (!AhaApplication.getInstance().themeHidden) {
            themeTab.setOnClickListener(this);
            HomeFragment themeFragment = HomeFragment.newInstance(2);
            themeFragment.setListener(this);
            fragments.add(3, themeFragment);
        } else {
            themeTab.setVisibility(View.GONE);
        }

        // The adapter reads the fragments list directly, so the list must be complete before this
        // call.
        viewPager.setAdapter(new ResListPagerAdapter(getSupportFragmentManager()));
        // With at most four pages, a limit of 3 keeps every created page attached whichever page
        // is current, so switching tabs does not recreate fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.i("onPageSelected = " + position);
                // The refresh reads the pager's current item itself, and the tab styling then
                // follows the selected position.
                refreshCurrentFragment();
                selectTab(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);


        drawerLayout = (DrawerLayout) findViewById(R.id.dl_left);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        AppUtils.applySeparatorStyle(navigationView, getResources().getColor(R.color.menu_divider), 2);
        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer closes first, and the chosen screen is started 200 ms later through
                // openActivityDelayed.
                drawerLayout.closeDrawer(GravityCompat.START);
                switch (item.getItemId()) {
                    case R.id.nav_set:
                        EventTracker.trackEvent("Mall_Page", "action_mall_menu_setting", null, 0L);
                        openActivityDelayed(SettingsActivity.class, 200L);
                        break;
                    case R.id.nav_feedback:
                        EventTracker.trackEvent("Mall_Page", "action_mall_menu_feedback", null, 0L);
                        openActivityDelayed(FeedBackActivity.class, 200L);
                        break;
                    case R.id.nav_about:
                        EventTracker.trackEvent("Mall_Page", "action_mall_menu_about", null, 0L);
                        openActivityDelayed(AboutActivity.class, 200L);
                        break;
                }
                // Returning false means no menu item is shown as selected.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!clickable) {
            return;
        }

        // Records the page that was shown before this tap.
        pendingIndex = currentIndex;
        switch (v.getId()) {
            // Tabs only move the pager; styling, title and refresh happen in onPageSelected.
            case R.id.reslist_bottom_diy:
                viewPager.setCurrentItem(0);
                break;

            case R.id.reslist_bottom_wallpaper:
                viewPager.setCurrentItem(1);
                break;

            case R.id.reslist_bottom_keyboard:
                viewPager.setCurrentItem(2);
                break;

            case R.id.reslist_bottom_theme:
                viewPager.setCurrentItem(3);
                break;

            default:
                break;
        }
    }

    /**
     * Syncs currentIndex with the pager and reloads that page only if it is marked pending, so
     * returning to a page that is already loaded costs nothing. A bad index, such as 3 when only
     * three pages exist, throws inside the try and is only printed.
     */
    private void refreshCurrentFragment() {
        try {
            if (viewPager != null && fragments != null) {
                currentIndex = viewPager.getCurrentItem();
                BaseFragment fragment = fragments.get(currentIndex);
                if (fragment != null && fragment.isPendingLoad()) {
                    LogUtil.i("onRefresh --> Page Index = " + currentIndex);
                    fragment.refresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLoadStarted() {
        // Shown for the duration of a fragment load. Taps on the tab bar are ignored until
        // onLoadFinished.
        progressBar.setVisibility(View.VISIBLE);
        clickable = false;
    }

    @Override
    public void onLoadFinished() {
        progressBar.setVisibility(View.GONE);
        clickable = true;
    }

    /**
     * Each case paints all four tabs, so no earlier highlight survives. Index 3 styles the theme
     * tab even when it is hidden. Any other index changes no views but is still stored as
     * currentIndex.
     */
    private void selectTab(int index) {
        this.currentIndex = index;
        switch (index) {
            case 0:
                diyText.setTextColor(getResources().getColor(R.color.reslist_bottom_click_textcolor));
                wallpaperText.setTextColor(getResources().getColor(R.color.reslist_bottom_normal_textcolor));
                keyboardText.setTextColor(getResources().getColor(R.color.reslist_bottom_normal_textcolor));
                themeText.setTextColor(getResources().getColor(R.color.reslist_bottom_normal_textcolor));

                diyIcon.setImageResource(R.drawable.reslist_diy_clicked);
                wallpaperIcon.setImageResource(R.drawable.reslist_wallpaper_normal);
                keyboardIcon.setImageResource(R.drawable.reslist_keyboard_normal);
                themeIcon.setImageResource(R.drawable.reslist_theme_normal);

                titleText.setText(getResources().getString(R.string.reslist_title_diy));

                break;

            case 1:
                diyText.setTextColor(getResources().getColor(R.color.reslist_bottom_normal_textcolor));
                diyIcon.setImageResource(R.drawable.reslist_diy_normal);
                wallpaperText.setTextColor(getResources().getColor(R.color.reslist_bottom_click_textcolor));
                keyboardText.setTextColor(getResources().getColor(R.color.reslist_bottom_normal_textcolor));
                themeText.setTextColor(getResources().getColor(R.color.reslist_bottom_normal_textcolor));

                wallpaperIcon.setImageResource(R.drawable.reslist_wallpaper_clicked);
                keyboardIcon.setImageResource(R.drawable.reslist_keyboard_normal);
                themeIcon.setImageResource(R.drawable.reslist_theme_normal);

                titleText.setText(getResources().getString(R.string.reslist_title_wallpaper));

                break;

            case 2:
                diyText.setTextColor(getResources().getColor(R.color.reslist_bottom_normal_textcolor));
                diyIcon.setImageResource(R.drawable.reslist_diy_normal);
                keyboardText.setTextColor(getResources().getColor(R.color.reslist_bottom_click_textcolor));
                wallpaperText.setTextColor(getResources().getColor(R.color.reslist_bottom_normal_textcolor));
                themeText.setTextColor(getResources().getColor(R.color.reslist_bottom_normal_textcolor));

                wallpaperIcon.setImageResource(R.drawable.reslist_wallpaper_normal);
                keyboardIcon.setImageResource(R.drawable.reslist_keyboard_clicked);
                themeIcon.setImageResource(R.drawable.reslist_theme_normal);

                // The keyboard and theme pages use their bottom tab label strings as the title,
                // while the first two pages have dedicated title strings.
                titleText.setText(getResources().getString(R.string.reslist_bottom_tv_keyboard));

                break;

            case 3:
                diyText.setTextColor(getResources().getColor(R.color.reslist_bottom_normal_textcolor));
                diyIcon.setImageResource(R.drawable.reslist_diy_normal);

                themeText.setTextColor(getResources().getColor(R.color.reslist_bottom_click_textcolor));
                wallpaperText.setTextColor(getResources().getColor(R.color.reslist_bottom_normal_textcolor));
                keyboardText.setTextColor(getResources().getColor(R.color.reslist_bottom_normal_textcolor));

                wallpaperIcon.setImageResource(R.drawable.reslist_wallpaper_normal);
                keyboardIcon.setImageResource(R.drawable.reslist_keyboard_normal);
                themeIcon.setImageResource(R.drawable.reslist_theme_clicked);

                titleText.setText(getResources().getString(R.string.reslist_bottom_tv_theme));

                break;

            default:
                break;
        }
    }


    private void registerNetworkReceiver() {
        networkReceiver = new NetWorkReceiver();
        networkReceiver.setListener(new NetWorkReceiver.NetworkStateListener() {
            @Override
            public void onConnected() {
                try {
                    // One network change can deliver several of the three registered broadcasts.
                    // This guard lets only the first one after a disconnected state reload.
                    if (networkAvailable) {
                        return;
                    }
                    networkAvailable = true;
                    if (fragments != null && fragments.size() > 0) {
                        for (int i = 0; i < fragments.size(); i++) {
                            // Every page is asked to load, but only the current page refreshes
                            // now. The others reload when onPageSelected reaches them.
                            fragments.get(i).requestLoad();
                        }
                    }
                    refreshCurrentFragment();  /* 网络恢复，刷新界面*/

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnected() {
                // Set before the loop, so a later connect still reloads even if disabling a page
                // throws.
                networkAvailable = false;
                try {
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).disableRefresh();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Listens for general connectivity changes and for Wi-Fi state and network changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);
    }


    public void showSortDialog(final Activity activity) {
        // A finishing or destroyed activity cannot show a dialog, so the request is dropped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Captured before the dialog opens; the dismiss handler compares against it to see whether
        // the stored sort type changed. Both reads default to popularSort, so a missing key counts
        // as unchanged.
        final String sortType = PrefsHelper.getString(getActivityContext(), "list_sort_type", "popularSort");
        sortDialog = new SortDialog(activity);
        sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String sort = PrefsHelper.getString(getActivityContext(), "list_sort_type", "popularSort");
                // An empty stored value causes no refresh.
                if (TextUtils.isEmpty(sort)) {
                    return;
                }
                if (!sort.equals(sortType)) {  //如果排序方式变化了，更新列表
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (fragments != null && fragments.size() > 0) {
                                    for (BaseFragment fragment : fragments) {
                                        if (fragment != null) {
                                            // Every page is marked pending, but only the current
                                            // one reloads now. Other pages reload when next
                                            // selected, through the pending check in
                                            // refreshCurrentFragment.
                                            fragment.setPendingLoad(true);  /*将加载标志设为true*/
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            refreshCurrentFragment();
                        }
                    });

                }
            }
        });
        sortDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate through registerNetworkReceiver.
        unregisterReceiver(networkReceiver);

    }


    /**
     * Serves pages straight from fragments, so the count is 3 or 4 depending on the theme flag.
     * FragmentPagerAdapter keys the fragments it creates by position, so the list order must stay
     * fixed once the adapter is set.
     */
    private class ResListPagerAdapter extends FragmentPagerAdapter {

        public ResListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
