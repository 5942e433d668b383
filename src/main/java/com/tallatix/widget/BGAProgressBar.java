/*
 * Only the layout-inflation constructor exists, so the bar is made from XML; code cannot create
 * one from a Context alone.
 */
package com.tallatix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Download progress bar (pb_downloading). Callers set a max and step the progress, so it defaults
 * to the horizontal bar style; a style given in the layout still wins.
 */
public class BGAProgressBar extends ProgressBar {

    public BGAProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
