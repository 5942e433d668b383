/*
 * Single callback for the end of an engine screenshot request.
 */
package com.tallatix.coc.extra;

/**
 * Told when the engine has written the screenshots it was asked for.
 */
public interface OnScreenShootListener {
    void onScreenShootFinished();
}
