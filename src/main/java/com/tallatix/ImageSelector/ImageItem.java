/*
 * Data for one picker cell; ImageSelectorImpl fills only id and path, leaving the camera and ad
 * fields at their defaults.
 */
package com.tallatix.ImageSelector;

import com.tallatix.ad.model.AdMode;

/**
 * One cell of the picker grid: the camera tile, an ad, or a gallery picture.
 */
public class ImageItem {
    public boolean isCamera;
    public boolean isad;
    public AdMode ad;
    // Full path of the picture file.
    public String path;
    // The picture's MediaStore id, as text.
    public String id;
}
