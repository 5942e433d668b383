package com.tallatix.gesture;

/**
 * Told of each incremental scale step, with the pinch focus.
 */
public interface OnScaleChangeListener {
    /**
     * A scaleFactor of 1 means no change since the previous call.
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
