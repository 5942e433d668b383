/*
 * Receives drag steps as deltas, not as absolute positions.
 */
package com.tallatix.gesture;

/**
 * Told of each drag step, in view pixels.
 */
public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
