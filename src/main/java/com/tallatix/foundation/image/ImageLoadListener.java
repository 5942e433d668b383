/*
 * Declares the four image-loading events that ImageManager.loadImage forwards one to one from the
 * library's listener, with the same arguments.
 */
package com.tallatix.foundation.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadListener {
    /**
     * No-op listener for callers that need no events; pass it rather than null, since loadImage
     * calls the listener without a null check.
     */
    ImageLoadListener EMPTY_LISTENER = new ImageLoadListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    void onLoadingStarted(String imageUri, View view);

    void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingCancelled(String imageUri, View view);
}
