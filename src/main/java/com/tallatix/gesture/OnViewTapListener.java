/*
 * Receives a single tap with its position relative to the view.
 */
package com.tallatix.gesture;

import android.view.View;

/**
 * Told of a confirmed single tap, with the tapped view and the tap position inside it.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
