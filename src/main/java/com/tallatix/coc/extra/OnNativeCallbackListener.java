/*
 * Links the engine code to a host: the renderer reports readiness through onEngineInitialized, and
 * scene reloads find the renderer through getCocos2dxRenderer.
 */
package com.tallatix.coc.extra;

import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * A host of the engine: it owns a renderer and is told once the engine is ready to load a scene.
 */
public interface OnNativeCallbackListener {
    void onEngineInitialized();

    /**
     * The renderer whose scene {@link NativeCallbackCenter#onReloadSceneByResDir} replaces.
     */
    Cocos2dxRenderer getCocos2dxRenderer();
}
