/*
 * A GridLayoutManager that only forwards the context and the span count; each row holds spanCount
 * items.
 */
package com.tallatix.activity.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout of the home lists.
 */
public class LwpLayoutManager extends GridLayoutManager {

    public LwpLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
