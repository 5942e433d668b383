/*
 * Adds no behaviour to ViewPager; its one constructor is the one that layout inflation calls.
 */
package com.tallatix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's pager (reslist_vp). It is used only through the ViewPager methods.
 */
public class CanStopScrollViewPager extends ViewPager {

    public CanStopScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
