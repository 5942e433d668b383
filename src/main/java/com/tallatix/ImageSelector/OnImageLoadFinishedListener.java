/*
 * Receives the outcome of one gallery load; ImageSelectorImpl calls exactly one of these methods
 * per load that actually runs.
 */
package com.tallatix.ImageSelector;

import java.util.List;

public interface OnImageLoadFinishedListener {
    /**
     * The list may be changed by the receiver.
     */
    void onImageLoadFinished(List<ImageItem> items);

    void onImageLoadFailed(String error);
}
