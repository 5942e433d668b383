/*
 * Subclasses supply the scene folder, the load listener and the other scene hooks, and each engine
 * the system creates owns its own renderer and main-thread handler. A surface being created, or
 * the wallpaper turning visible, both go through loadScene. It loads a folder only when the path
 * differs from the last one, then posts a draw. A size change draws at once, and destroying the
 * engine drops any pending draw. Each draw fills the whole surface with the renderer's current
 * fill color.
 */
package com.tallatix.wallpaper;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.tallatix.coc.extra.OnReplaceSenceListener;
import com.tallatix.coc.extra.OnScreenShootListener;

import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * Live wallpaper that shows the scene in the folder the subclass names. The folder is asked for
 * again each time the wallpaper becomes visible, so a newly applied scene is picked up; a folder
 * without a scene ("passerror" included) shows the plain fill.
 */
public abstract class LiveWallpaperService extends WallpaperService {

    protected abstract String getWallpaperResDirPath();

    public abstract void screenShoot(String[] savePathArray, OnScreenShootListener onScreenShootListener);

    protected abstract boolean getWallpaperRelease();

    public abstract void changeFontInfo(String posName, String fileName, String fontSize, String color, String alignment, String hasShadow, String lineSpaceMultiply, OnScreenShootListener screenshootListener);

    public abstract void loadUnlockResDirAsync(String resDir, boolean isPreview, int position);

    /**
     * Told when a scene load starts and ends.
     */
    protected abstract OnReplaceSenceListener getWallpaperOnReplaceSenceListener();

    @Override
    public Engine onCreateEngine() {
        return new SceneEngine();
    }

    private class SceneEngine extends Engine {
        private final Cocos2dxRenderer renderer = new Cocos2dxRenderer(false);
        /**
         * Bound to the main looper, so every posted draw runs on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Null until the first load, so the first loadScene always loads.
         */
        private String loadedDir;

        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            loadScene();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                loadScene();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops a draw still in the queue, so it cannot run after the engine is gone.
            handler.removeCallbacks(drawRunnable);
        }

        /**
         * Reloads only when the folder changed. The scene loads on the main looper, so the draw
         * posted after it shows the new fill.
         */
        private void loadScene() {
            String resDir = getWallpaperResDirPath();
            // getWallpaperResDirPath must not return null, since equals is called on its result.
            if (!resDir.equals(loadedDir)) {
                loadedDir = resDir;
                renderer.replaceScene(resDir, getWallpaperOnReplaceSenceListener());
            }
            // Posted even when nothing was reloaded, so becoming visible always repaints.
            handler.post(drawRunnable);
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            // lockCanvas gives null when the surface is not ready, and that frame is then skipped.
            if (canvas != null) {
                canvas.drawColor(renderer.getFillColor());
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
