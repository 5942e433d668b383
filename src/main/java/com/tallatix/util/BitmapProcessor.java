/*
 * Prepares images for the DIY screen. decodeScaledStream fits the mask to the display and reports
 * its scale through ScaleCallback. decodeCroppedFile decodes a photo only as large as a region
 * needs, turns it upright and centre-crops it to the region's size. renderSvgMask draws the
 * region's placed photo and cuts it to the region's SVG shape with DST_IN. Each step recycles the
 * intermediate bitmaps it replaces, and returns null or throws when input is missing.
 */
package com.tallatix.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;

import com.tallatix.widget.CropRegion;

import java.io.InputStream;

/**
 * Decodes the DIY mask and the user's photos at the size they are shown, and cuts a region's photo
 * to its SVG shape.
 */
public class BitmapProcessor {

    public interface ScaleCallback {
        /**
         * Shown pixels per pixel of the original mask, on each axis.
         */
        void onScaleChanged(float scaleX, float scaleY);
    }

    /**
     * Optional; when null the scale is simply not reported.
     */
    private ScaleCallback scaleCallback;

    public BitmapProcessor() {
    }

    public void setScaleCallback(ScaleCallback scaleCallback) {
        this.scaleCallback = scaleCallback;
    }

    /**
     * Decodes the mask and scales it to fit the screen, keeping its aspect ratio. The scale from
     * the original image to the result goes to the ScaleCallback before this returns, since the
     * region geometry is computed from it right after. Returns null if the stream holds no image.
     */
    public Bitmap decodeScaledStream(InputStream in, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
        if (decoded == null) {
            return null;
        }

        // Size of the original image, before the sampling.
        int originalWidth = decoded.getWidth() * Math.max(inSampleSize, 1);
        int originalHeight = decoded.getHeight() * Math.max(inSampleSize, 1);

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Example: a 1080x1920 screen and a 1000x1600 mask give min(1.08, 1.2) = 1.08, so
        // 1080x1728.
        float fit = Math.min(metrics.widthPixels / (float) originalWidth,
                metrics.heightPixels / (float) originalHeight);
        int width = Math.max(1, Math.round(originalWidth * fit));
        // At least 1 pixel, since createScaledBitmap rejects a zero size.
        int height = Math.max(1, Math.round(originalHeight * fit));

        Bitmap scaled = decoded;
        if (width != decoded.getWidth() || height != decoded.getHeight()) {
            scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
            // createScaledBitmap can return the same bitmap, which must then not be recycled.
            if (scaled != decoded) {
                decoded.recycle();
            }
        }

        if (scaleCallback != null) {
            // Measured from the rounded size, so each axis can differ slightly from fit.
            scaleCallback.onScaleChanged(width / (float) originalWidth, height / (float) originalHeight);
        }
        return scaled;
    }

    /**
     * Decodes the photo at path, turns it upright by degree, scales it to cover the region and cuts
     * the middle out at exactly region.width x region.height. inSampleSize is the least sampling;
     * a larger one is used while the photo still covers the region. A non-null matrix (nine
     * values) is applied after the turn and scale. Returns null if the file holds no image.
     */
    public Bitmap decodeCroppedFile(String path, CropRegion region, int degree, int inSampleSize, float[] matrix) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: it gives the size without loading any pixels.
        BitmapFactory.decodeFile(path, options);
        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;
        if (degree == 90 || degree == 270) {
            // Width and height are swapped for quarter turns, so sampling is judged on the upright
            // photo.
            photoWidth = options.outHeight;
            photoHeight = options.outWidth;
        }

        int sample = Math.max(inSampleSize, 1);
        // Example: a 4000x3000 photo for a 900x600 region grows the sample to 2 and then 4
        // (1000x750); 8 would give 500 wide, below 900, so it stops.
        while (photoWidth / (sample * 2) >= region.width && photoHeight / (sample * 2) >= region.height) {
            sample *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }

        // Sizes come from the decoded bitmap, since sampling can round them.
        float turnedWidth = (degree == 90 || degree == 270) ? decoded.getHeight() : decoded.getWidth();
        float turnedHeight = (degree == 90 || degree == 270) ? decoded.getWidth() : decoded.getHeight();
        // The larger ratio makes the photo cover the region: 1000x750 into 900x600 gives max(0.9,
        // 0.8) = 0.9, so 900x675.
        float cover = Math.max(region.width / turnedWidth, region.height / turnedHeight);

        Matrix m = new Matrix();
        m.postRotate(degree);
        m.postScale(cover, cover);
        if (matrix != null) {
            Matrix extra = new Matrix();
            extra.setValues(matrix);
            // Applied after the turn and cover scale, so its values are in scaled pixels.
            m.postConcat(extra);
        }
        Bitmap turned = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
        if (turned != decoded) {
            decoded.recycle();
        }

        // Centre crop: 900x675 into 900x600 starts at (0, 37).
        int x = Math.max(0, (turned.getWidth() - region.width) / 2);
        int y = Math.max(0, (turned.getHeight() - region.height) / 2);
        // The min guards against an extra matrix that shrinks the photo below the region's size.
        int w = Math.min(region.width, turned.getWidth());
        int h = Math.min(region.height, turned.getHeight());
        Bitmap cropped = Bitmap.createBitmap(turned, x, y, w, h);
        // createBitmap returns its source when the crop is the whole bitmap, which must then be
        // kept.
        if (cropped != turned) {
            turned.recycle();
        }
        return cropped;
    }

    /**
     * Draws the region's photo as the user placed it (through the layout's matrix) into a
     * region-sized bitmap, then keeps only what lies inside the region's SVG shape (DST_IN).
     * Throws if the region has no photo or no shape.
     */
    public Bitmap renderSvgMask(CropRegion region) {
        Bitmap result = Bitmap.createBitmap(region.width, region.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The supp matrix maps the region bitmap's own pixels to where the user placed it in the
        // layout.
        canvas.drawBitmap(region.srcBitmap, region.cropRegionLayout.getSuppMatrix(), paint);

        Bitmap shape = region.svg.renderBitmap(region.width, region.height);
        // DST_IN keeps the photo's pixels only where the shape is opaque, and its black colour
        // does not show.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(shape, 0, 0, paint);
        // The shape is only needed for this one draw, so it is recycled right away.
        shape.recycle();
        return result;
    }
}
