/*
 * Helpers for two app tasks: restyling a NavigationView's menu separators, and opening a link in a
 * store app. applySeparatorStyle reads private fields by reflection to reach the menu's
 * RecyclerView, then restyles each separator row as it is attached. openStore uses
 * getAppEnabledSetting to decide whether to pin the view intent to the com.android.vending
 * package.
 */
package com.tallatix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.design.internal.NavigationMenuPresenter;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

public class AppUtils {

    /**
     * Reads mPresenter, then that presenter's mMenuView, and registers a listener that styles
     * separator rows each time one is attached, including recycled rows that come back on scroll.
     * Any reflection failure, such as a missing field or a failed cast, is caught as a Throwable
     * and printed, and the menu keeps its default look.
     */
    public static void applySeparatorStyle(NavigationView navigationView, @ColorInt final int color, final int height) {
        try {
            Field mPresenterField = navigationView.getClass().getDeclaredField("mPresenter");
            mPresenterField.setAccessible(true);
            final NavigationMenuPresenter mPresenter = (NavigationMenuPresenter) mPresenterField.get(navigationView);


            Field mMenuViewField = mPresenter.getClass().getDeclaredField("mMenuView");
            mMenuViewField.setAccessible(true);
            final NavigationMenuView menuView = (NavigationMenuView) mMenuViewField.get(mPresenter);


            menuView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    RecyclerView.ViewHolder viewHolder = menuView.getChildViewHolder(view);
                    // Separator rows are recognised only by the simple class name of their holder,
                    // so every other row type is left untouched.
                    if (viewHolder != null && "SeparatorViewHolder".equals(viewHolder.getClass().getSimpleName())) {
                        if (viewHolder.itemView != null && viewHolder.itemView instanceof FrameLayout) {
                            FrameLayout frameLayout = (FrameLayout) viewHolder.itemView;
                            // The coloured line is taken to be the frame's first child, and height
                            // is in pixels.
                            View separator = frameLayout.getChildAt(0);
                            separator.setBackgroundColor(color);
                            separator.getLayoutParams().height = height;
                            // Setting the params again asks for a new layout, so the changed
                            // height takes effect; changing the field alone does not.
                            separator.setLayoutParams(separator.getLayoutParams());
                        }
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context. With a null
     * context nothing is started, and any exception, such as no activity being able to handle the
     * link, is printed and swallowed.
     */
    public static void openStore(Context context, String link) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An installed package yields a state code of 0 or more, so the intent is pinned to it
            // whenever it is installed. Otherwise the system picks a handler for the link.
            if (getAppEnabledSetting(context, "com.android.vending") >= 0) {
                intent.setPackage("com.android.vending");
            }
            intent.setData(Uri.parse(link));
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns -1 for a null context or a package that is not installed. Otherwise it returns the
     * package manager's enabled-state code for that package.
     */
    private static int getAppEnabledSetting(Context context, String packageName) {
        if (context == null) {
            return -1;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo != null) {
            return pm.getApplicationEnabledSetting(packageName);
        }else{
            return -1;
        }
    }    
}
