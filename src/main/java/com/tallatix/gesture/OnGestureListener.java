/*
 * Callback shape used by ScaleDragDetector to report incremental drag and scale steps and one
 * fling at release with its start point and velocities.
 */
package com.tallatix.gesture;

/**
 * Receives the moves found by ScaleDragDetector. Each call carries only the change since the
 * previous one, so the receiver adds it to what it already has.
 */
public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onFling(float startX, float startY, float velocityX, float velocityY);
}
