/*
 * A callback pair that brackets a locker activation; NO_OP lets callers pass a listener that does
 * nothing.
 */
package com.tallatix.lockscreen;

public interface ActivateListener {
    void startActivate();

    void endActivate();

    ActivateListener NO_OP=new ActivateListener() {
        @Override
        public void startActivate() {

        }

        @Override
        public void endActivate() {

        }
    };
}
