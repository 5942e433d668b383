/*
 * Gives each RecyclerView item top spacing and, under a GridLayoutManager, horizontal spacing by
 * span: full-width items with span size 2 get it on both sides, and single-span items on the left,
 * plus on the right when they sit in the last column. Other layout managers and other span sizes
 * get only the top spacing.
 */
package com.tallatix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int columnCount;

    public DividerGridItemDecoration(Context context, int space, int columnCount) {
        this.space = space;
        this.columnCount = columnCount;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager)manager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();

            int spanSize = lookup.getSpanSize(position);
            int spanCount = grid.getSpanCount();

            // Span size 2 is treated as a full row, matching a two-column grid; sizes other than 1
            // and 2 get no horizontal offset.
            if (spanSize == 2) {
                outRect.left = space;//水平间距
                outRect.right = space;
            } else if (spanSize == 1) {
                // With columnCount 3, span indices 0, 1 and 2 give (index + 1) % 3 of 1, 2 and 0,
                // so only index 2 also gets right spacing; columnCount must be non-zero or the
                // modulo throws.
                int index = lookup.getSpanIndex(position, spanCount);
                outRect.left = space;
                if ((index+1)%(columnCount)==0)
                    outRect.right = space;
            }
        }
        // Applied to every item, including those outside a grid layout.
        outRect.top = space;
    }
}
