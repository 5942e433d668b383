/*
 * The picker's contract, written as an interface so the permission proxy can wrap it and check
 * each call.
 */
package com.tallatix.ImageSelector;

import android.net.Uri;

import com.tallatix.ImageSelector.permission.PermissionManager;

/**
 * Gets pictures from the gallery or the camera. Callers reach it through the permission proxy
 * (ImageSelectorInvocationHandler), which calls permissionNotify before the guarded methods.
 */
public interface ImageSelector {
    /**
     * Results arrive later, on the UI thread.
     */
    void getImageFromGallery(OnImageLoadFinishedListener listener);

    /**
     * The photo is written to uri; the capture's result comes back to the activity's
     * onActivityResult.
     */
    void takePicture(Uri uri);

    /**
     * The implementation keeps the type it is given and skips both guarded methods while that type
     * is WAIT or DENIED.
     */
    void permissionNotify(PermissionManager.TPermissionType type);
}
