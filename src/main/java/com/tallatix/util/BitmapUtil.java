/*
 * Small helpers for bitmaps taken from photos: freeing a bitmap's pixel memory, and reading the
 * turn that a file's EXIF data asks for.
 */
package com.tallatix.util;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtil {

    /**
     * Accepts null and bitmaps that are already recycled.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // After this the bitmap can no longer be drawn, so callers must drop their reference
            // to it.
            bitmap.recycle();
        }
    }

    /**
     * Clockwise turn in degrees (0, 90, 180 or 270) that the photo's EXIF orientation asks for.
     * A file without EXIF, or one that can't be read, gives 0.
     */
    public static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file with no orientation tag falls back to ORIENTATION_NORMAL, and so gives 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations such as flip or transpose also land here and give 0, so
                // only pure turns are reported.
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
