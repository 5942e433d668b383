/*
 * Holds a recorded Picture with its bounds, size fields and an optional view box and path, and
 * renders the picture into a new ARGB_8888 bitmap.
 */
package com.tallatix.svgandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

public class SvgPicture {
    private RectF viewBox = null;

    public int width;
    public int height;
    public float floatWidth;
    public float floatHeight;

    private Path path;
    private RectF bounds;
    private Picture picture;

    SvgPicture(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }

    void setViewBox(RectF viewBox) {
        this.viewBox = viewBox;
    }

    public Bitmap renderBitmap (int width, int height) {
        // A zero size falls back to the public width and height fields; the picture is drawn at
        // its recorded scale from the top-left corner, so the bitmap size crops it rather than
        // scaling it.
        if (width == 0) width = this.width;
        if (height == 0) height = this.height;

        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bm);
        c.drawPicture(picture);

        return bm;
    }

    public void setPath(Path path) {
        this.path = path;
    }
}
