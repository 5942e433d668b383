package com.tallatix.gesture;

/**
 * Only stored by CropRegionLayout; nothing calls it back.
 */
public interface OnOutsidePhotoTapListener {
}
