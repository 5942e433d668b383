/*
 * Carries one crop region's bounds, source and cropped images, vector shape, owning layout and
 * display order; CropRegionLayout reads order and the plus position from it.
 */
package com.tallatix.widget;

import android.graphics.Bitmap;
import android.net.Uri;

import com.tallatix.svgandroid.SvgPicture;

public class CropRegion {

    public int left;
    public int top;
    public int width;
    public int height;
    public Uri picUri;
    public Bitmap cropBitmap;
    public Bitmap srcBitmap;
    public CropRegionLayout cropRegionLayout;
    public SvgPicture svg;
    public String replacePath;
    public int order;
    /**
     * Absolute plus-button position; if either coordinate is 0 the button is centred instead.
     */
    public int plusX;
    public int plusY;
}
