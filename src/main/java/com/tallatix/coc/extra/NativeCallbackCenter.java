/*
 * Static relay between hosts and their renderers. It keeps one default replace listener and
 * forwards scene reloads to the renderer a host returns, preferring the caller's own listener over
 * the default.
 */
package com.tallatix.coc.extra;

import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * Routes scene requests to the engine of a host and the engine's replace callbacks back to the
 * host.
 */
public final class NativeCallbackCenter {
    /**
     * Shared by every host; the last setListener call wins, and the value may be null.
     */
    private static OnReplaceSenceListener listener;

    private NativeCallbackCenter() {
    }

    /**
     * The current host, told about scene replacements that name no listener of their own.
     */
    public static void setListener(OnReplaceSenceListener replaceSenceListener) {
        listener = replaceSenceListener;
    }

    /**
     * Asks the host's engine to show the scene whose lwp.xml lies in resDir. The engine reports
     * onReplaceStart and onReplaceEnd later on the main thread, or nothing when resDir holds no
     * scene. isPreview only tells a preview from an applied scene; both load the same way.
     */
    public static void onReloadSceneByResDir(OnNativeCallbackListener host, String resDir, boolean isPreview, OnReplaceSenceListener replaceSenceListener) {
        Cocos2dxRenderer renderer = host.getCocos2dxRenderer();
        // A host whose renderer does not exist yet gets nothing: no scene load and no callbacks.
        if (renderer == null) {
            return;
        }
        renderer.replaceScene(resDir, replaceSenceListener != null ? replaceSenceListener : listener);
    }
}
