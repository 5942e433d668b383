/*
 * Turns two-finger touch into step-by-step rotation angles passed to an OnRotateListener.
 * onTouchEvent starts tracking at the second finger and computes each step with lineAngle and
 * normalize. It re-bases when fingers come and go and ends on the last lift or a cancel.
 * previousAngle and angle carry the state from one event to the next. The listener decides both
 * whether tracking starts and whether each step is consumed.
 */
package com.tallatix.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers. getAngle gives how far it turned since the
 * previous event, in degrees, positive when it turns counter-clockwise on screen, so a caller
 * that rotates by -getAngle() follows the fingers.
 */
public class RotationDetector {

    public interface OnRotateListener {
        boolean onRotate(RotationDetector detector);

        boolean onRotateBegin(RotationDetector detector);

        void onRotateEnd(RotationDetector detector);
    }

    /**
     * Always called; a null listener throws when the second finger lands.
     */
    private final OnRotateListener listener;
    /**
     * Set from onRotateBegin's return, so a listener that refuses the start gets no steps or end
     * call for that gesture.
     */
    private boolean inProgress;
    /**
     * Angle of the line at the last consumed step; steps are measured from here.
     */
    private float previousAngle;
    private float angle;

    public RotationDetector(Context context, OnRotateListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Always returns true, so the view keeps getting the rest of the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    previousAngle = lineAngle(event, -1);
                    angle = 0;
                    // Steps start at 0, so getAngle before the first move reads 0.
                    inProgress = listener.onRotateBegin(this);
                } else if (inProgress) {
                    // A third finger can shift which two fingers come first.
                    previousAngle = lineAngle(event, -1);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    float current = lineAngle(event, -1);
                    // Example: previous 10 and current 25 give -15, a clockwise turn. Previous 170
                    // and current -170 give 340, which normalize makes -20.
                    angle = normalize(previousAngle - current);
                    if (listener.onRotate(this)) {
                        // If onRotate returns false the base stays put, so the next angle is the
                        // total turn since the last consumed step.
                        previousAngle = current;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (inProgress) {
                    if (event.getPointerCount() > 2) {
                        // The lifting finger is still in this event, so it is skipped to get the
                        // line the remaining fingers will form.
                        previousAngle = lineAngle(event, event.getActionIndex());
                    } else {
                        // Going from two fingers to one ends the rotation.
                        inProgress = false;
                        listener.onRotateEnd(this);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    // Covers ACTION_UP arriving while inProgress is still set, and any cancel.
                    inProgress = false;
                    listener.onRotateEnd(this);
                }
                break;
        }
        return true;
    }

    /**
     * Angle in degrees of the line from the first to the second finger, leaving out the finger at
     * skipIndex (-1 leaves none out). Screen y grows downwards, so clockwise turns raise it.
     */
    private static float lineAngle(MotionEvent event, int skipIndex) {
        int first = -1;
        int second = -1;
        // Stops as soon as two usable fingers are found; callers only reach here with at least two
        // fingers left.
        for (int i = 0; i < event.getPointerCount() && second < 0; i++) {
            if (i == skipIndex) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                second = i;
            }
        }
        double dx = event.getX(second) - event.getX(first);
        double dy = event.getY(second) - event.getY(first);
        // atan2 gives -180..180 degrees, so a turn across the left-pointing line jumps by about
        // 360 until normalize folds it back.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    // Keeps the step in (-180, 180], so crossing the +-180 line is not read as a whole turn.
    private static float normalize(float degrees) {
        while (degrees > 180) {
            degrees -= 360;
        }
        while (degrees <= -180) {
            degrees += 360;
        }
        return degrees;
    }
}
