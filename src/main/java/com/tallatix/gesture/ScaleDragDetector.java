/*
 * Feeds touch events to a ScaleGestureDetector for pinches and tracks one followed finger for
 * drags and flings, reporting to an OnGestureListener. A gesture starts at ACTION_DOWN, which
 * records the finger and a VelocityTracker. Moves turn into drags once the touch slop is passed.
 * The followed finger changes when it lifts, and ACTION_UP may report a fling before resetTracking
 * releases the tracker. Pinches and drags can be reported from the same event.
 */
package com.tallatix.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns touch events into drag, pinch and fling calls on an OnGestureListener. Drag deltas and
 * scale factors are the change since the previous event, never a running total.
 */
public class ScaleDragDetector {
    private static final int INVALID_POINTER_ID = -1;

    private final OnGestureListener listener;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Distance in pixels a finger must travel from the last recorded point before dragging starts.
     */
    private final float touchSlop;
    /**
     * Fling speed floor in pixels per second, compared against the faster axis.
     */
    private final float minimumVelocity;

    /**
     * Obtained at ACTION_DOWN and recycled by resetTracking; null outside a gesture.
     */
    private VelocityTracker velocityTracker;
    private boolean isDragging;
    /**
     * Last point reported in a drag, or the start point before dragging begins.
     */
    private float lastTouchX;
    private float lastTouchY;
    // The drag follows one finger; when it lifts, the drag goes on with another.
    private int activePointerId = INVALID_POINTER_ID;

    public ScaleDragDetector(Context context, OnGestureListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A bad factor is skipped and not consumed, so the detector keeps measuring from
                // the last good span.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                ScaleDragDetector.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                // Returning true makes the next factor relative to this event.
                return true;
            }
        });
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return isDragging;
    }

    /**
     * Always returns true, so the view keeps getting the rest of the gesture after ACTION_DOWN.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees every event first, so pinch and drag handling run side by side.
        scaleDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts by following the first finger down.
                activePointerId = ev.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                // The followed id may be missing from this event, for example after a cancel reset
                // it; such moves are ignored.
                if (index < 0) {
                    break;
                }
                final float x = ev.getX(index);
                final float y = ev.getY(index);
                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;

                if (!isDragging) {
                    // Example: a slop of 8 and a move of (6, 6) give about 8.49, so dragging
                    // starts and the whole (6, 6) is delivered, not just the part beyond the slop.
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (isDragging) {
                    listener.onDrag(dx, dy);
                    // The anchor moves only while dragging, so small moves before the slop is
                    // crossed add up toward it.
                    lastTouchX = x;
                    lastTouchY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == activePointerId) {
                    // The followed finger lifted: go on with another one from where it is now.
                    final int newIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    // Re-anchoring at the new finger stops the jump between the two fingers from
                    // being reported as a drag.
                    lastTouchX = ev.getX(newIndex);
                    lastTouchY = ev.getY(newIndex);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (isDragging && velocityTracker != null) {
                    lastTouchX = ev.getX();
                    lastTouchY = ev.getY();
                    velocityTracker.addMovement(ev);
                    // 1000 gives velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vX = velocityTracker.getXVelocity();
                    final float vY = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity) {
                        // A fling is reported only if a drag happened, and with the release point
                        // as its start.
                        listener.onFling(lastTouchX, lastTouchY, vX, vY);
                    }
                }
                // Runs whether or not a fling was reported, so the tracker is always released at
                // the end of a gesture.
                resetTracking();
                break;

            case MotionEvent.ACTION_CANCEL:
                resetTracking();
                break;
        }
        return true;
    }

    private void resetTracking() {
        // Clearing the id makes any later moves before the next ACTION_DOWN find no finger and be
        // ignored.
        activePointerId = INVALID_POINTER_ID;
        isDragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
