package com.tallatix.ImageSelector;

import android.widget.ImageView;

import com.tallatix.foundation.image.ImageManager;

/**
 * Shows local picture files through ImageManager, which needs the file:// form of a path. The
 * loader decodes at about the view's size, so a full-size photo is sampled down.
 */
public class UiImageloader {

    public static void loadImage(ImageView imageView, String thumbPath) {
        ImageManager.getInstance().display("file://" + thumbPath, imageView);
    }

    /**
     * Takes the same path as loadImage, so a full view and a thumbnail decode the same way.
     */
    public static void loadFullImage(ImageView imageView, String fullPath) {
        loadImage(imageView, fullPath);
    }
}
