/*
 * Callback pair that NativeCallbackCenter passes to the renderer when a scene is replaced.
 */
package com.tallatix.coc.extra;

/**
 * Told when the engine starts and finishes replacing its scene. Calls arrive on the main thread.
 */
public interface OnReplaceSenceListener {
    void onReplaceStart();

    void onReplaceEnd();
}
