/*
 * Handles touches in two steps. onInterceptTouchEvent decides when a downward drag begins;
 * onTouchEvent then moves the first child by the finger's distance and decides what happens on
 * release. Both steps share the down point kept in downX and downY.
 */
package com.tallatix.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lets the user drag the content down. Released past a third of the height, the listener fires;
 * released earlier, the content slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * The system's distance a finger may move before it counts as a drag, scaled for this screen.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private SwipeBackListener swipeBackListener;

    public interface SwipeBackListener {
        void onSwipeBack();
    }

    /**
     * Finishes the activity once the swipe is complete.
     */
    public static class SwipeBackFinishActivityListener implements SwipeBackListener {
        private final Activity activity;

        public SwipeBackFinishActivityListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwipeBack() {
            activity.finish();
        }
    }

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        swipeBackListener = listener;
    }

    /**
     * Takes over the gesture once it moves down further than sideways and beyond the touch slop,
     * so taps still reach the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // With a slop of 8, moving 20 down and 5 sideways takes over the gesture; 20 down
                // and 30 sideways, or any upward move, does not.
                return dy > touchSlop && dy > Math.abs(ev.getX() - downX);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event; the origin is recorded so that later
                // moves are measured from it.
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so dragging up never lifts the content above its place.
                content.setTranslationY(Math.max(0, ev.getY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // For a height of 900 the line is 300: released at 350, the listener fires and the
                // content stays where it is; released at 200, it animates back. Without a listener
                // it always animates back, and a cancel counts the same as a release.
                if (content.getTranslationY() > getHeight() / 3f && swipeBackListener != null) {
                    swipeBackListener.onSwipeBack();
                } else {
                    content.animate().translationY(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
