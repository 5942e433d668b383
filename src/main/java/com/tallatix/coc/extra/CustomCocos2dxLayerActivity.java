/*
 * Builds the engine's view from the subclass's layout in onCreate. It finds the GL view, takes or
 * makes the edit text, and creates a renderer that calls back into this activity. It attaches both
 * to the view before the subclass hook runs. The renderer stays in a field so NativeCallbackCenter
 * can reach it, and onResume and onPause forward to Cocos2dxHelper after the platform's own
 * handling.
 */
package com.tallatix.coc.extra;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * Activity whose layout holds the engine's view. The subclass names the layout, the view and the
 * optional edit text; this class wires the renderer to them and then calls onFinishedCreateView.
 * The engine reports onEngineInitialized once the view is attached to the window.
 */
public abstract class CustomCocos2dxLayerActivity extends Activity implements OnNativeCallbackListener {
    private Cocos2dxRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since the views are looked up in it. If the GL view id is
        // missing from it, glSurfaceView is null and setCocos2dxRenderer throws.
        setContentView(getLayoutId());
        Cocos2dxGLSurfaceView glSurfaceView = findViewById(getCocos2dxGLSurfaceViewId());
        // An id of 0 means the layout has no edit text, so the engine gets one of its own.
        Cocos2dxEditText editText = getCocos2dxEditTextId() != 0
                ? findViewById(getCocos2dxEditTextId())
                : new Cocos2dxEditText(this);
        renderer = new Cocos2dxRenderer(false);
        // Registers this activity so the renderer can report onEngineInitialized to it.
        renderer.setOnNativeCallbackListener(this);
        glSurfaceView.setCocos2dxRenderer(renderer);
        glSurfaceView.setCocos2dxEditText(editText);
        onFinishedCreateView(savedInstanceState);
    }

    /**
     * Runs at the end of onCreate, once the content view and the engine are in place.
     */
    protected void onFinishedCreateView(Bundle savedInstanceState) {
    }

    @Override
    public Cocos2dxRenderer getCocos2dxRenderer() {
        // Null until onCreate has run.
        return renderer;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.onPause();
    }

    protected abstract int getCocos2dxGLSurfaceViewId();

    protected abstract int getCocos2dxEditTextId();

    protected abstract int getLayoutId();
}
