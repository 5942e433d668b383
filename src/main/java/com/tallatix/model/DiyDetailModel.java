/*
 * Details for one DIY resource: its identity, preview and mask paths, resource path and crop
 * regions.
 */
package com.tallatix.model;

import java.util.List;

public class DiyDetailModel {

    public int resourceId;
    public String pkgName;
    public int resourceType;
    public String title;
    public String previewPathLarge;
    public String mask_path;
    public String resourcePath;
    public List<CropRegionModel> cropRegions;
}
