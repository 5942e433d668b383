// Stand-in for Cocos2d-x's Cocos2dxRenderer: holds the scene shown by a view or a wallpaper. A
// scene is a folder with an lwp.xml whose first element with a colour attribute (color="#rrggbb",
// e.g. its background) gives the fill the scene is drawn as. Without a scene the fill is plain
// grey (or transparent when asked for a transparent background).
package org.cocos2dx.lib;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.tallatix.coc.extra.OnNativeCallbackListener;
import com.tallatix.coc.extra.OnReplaceSenceListener;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Cocos2dxRenderer {
    private static final int NO_SCENE_COLOR = 0xFF303030;
    private static final int SCENE_COLOR = 0xFF3F6FB5;

    private final int emptyColor;
    private int fillColor;
    private OnNativeCallbackListener listener;
    Cocos2dxGLSurfaceView view;

    public Cocos2dxRenderer(boolean transparentBackground) {
        emptyColor = transparentBackground ? Color.TRANSPARENT : NO_SCENE_COLOR;
        fillColor = emptyColor;
    }

    public void setOnNativeCallbackListener(OnNativeCallbackListener listener) {
        this.listener = listener;
    }

    public int getFillColor() {
        return fillColor;
    }

    void onEngineReady() {
        if (listener != null) {
            listener.onEngineInitialized();
        }
    }

    /**
     * Loads the scene in resDir on the main looper. With an lwp.xml there, the listener gets
     * onReplaceStart and onReplaceEnd around the load; otherwise the plain fill is shown and the
     * listener hears nothing.
     */
    public void replaceScene(final String resDir, final OnReplaceSenceListener replaceListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File index = resDir == null || resDir.isEmpty() ? null : new File(resDir, "lwp.xml");
                if (index == null || !index.isFile()) {
                    fillColor = emptyColor;
                    redraw();
                    return;
                }
                if (replaceListener != null) {
                    replaceListener.onReplaceStart();
                }
                fillColor = readColor(index);
                redraw();
                if (replaceListener != null) {
                    replaceListener.onReplaceEnd();
                }
            }
        });
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    private static int readColor(File index) {
        try (InputStream in = new FileInputStream(index)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                String color = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "color") : null;
                if (color != null) {
                    return Color.parseColor(color);
                }
            }
            return SCENE_COLOR;
        } catch (Exception e) {
            return SCENE_COLOR;
        }
    }
}
