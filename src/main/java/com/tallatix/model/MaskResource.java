/*
 * Keeps a mask description: image paths and click targets for an album ad and a splash ad, some
 * file names, and the list of crop regions. The name getters return fixed file names instead of
 * the stored fields.
 */
package com.tallatix.model;

import java.util.List;

public class MaskResource {

    private String album_ad_name;//专辑广告
    private String ad_ablum_path;
    private String ad_ablum_click_url;
    private String ad_splash_path;
    private String ad_splash_click_url;
    private String splash_ad_name;//开屏广告
    private String maskName;
    private List<RegionResource> cropRegions;

    public void setAlbum_ad_name(String album_ad_name) {
        this.album_ad_name = album_ad_name;
    }

    public String getAd_ablum_path() {
        return ad_ablum_path;
    }

    public void setAd_ablum_path(String ad_ablum_path) {
        this.ad_ablum_path = ad_ablum_path;
    }

    public String getAd_ablum_click_url() {
        return ad_ablum_click_url;
    }

    public void setAd_ablum_click_url(String ad_ablum_click_url) {
        this.ad_ablum_click_url = ad_ablum_click_url;
    }

    public String getAd_splash_path() {
        return ad_splash_path;
    }

    public void setAd_splash_path(String ad_splash_path) {
        this.ad_splash_path = ad_splash_path;
    }

    public String getAd_splash_click_url() {
        return ad_splash_click_url;
    }

    public void setAd_splash_click_url(String ad_splash_click_url) {
        this.ad_splash_click_url = ad_splash_click_url;
    }

    public void setSplash_ad_name(String splash_ad_name) {
        this.splash_ad_name = splash_ad_name;
    }

    public void setMaskName(String maskName) {
        this.maskName = maskName;
    }

    /**
     * One crop region from the mask data, with its order, SVG name, replacement path and box;
     * unlike CropRegionModel it has no plus offsets and no SVG path.
     */
    public static class RegionResource{
        public int order;
        public String svgName;
        public String replacePath;
        public int left;
        public int top;
        public int width;
        public int height;
    }

    public List<RegionResource> getCropRegions() {
        return cropRegions;
    }


    public void setCropRegions(List<RegionResource> cropRegions) {
        this.cropRegions = cropRegions;
    }

    /**
     * Returns the constant "ad_album.jpg" and does not read the value given to setAlbum_ad_name;
     * getMaskName and getSplash_ad_name likewise return "mask.png" and "ad_splash.jpg".
     */
    public String getAlbum_ad_name() {
        return "ad_album.jpg";
    }

    public String getMaskName() {
        return "mask.png";
    }

    public String getSplash_ad_name() {
        return "ad_splash.jpg";
    }
}
