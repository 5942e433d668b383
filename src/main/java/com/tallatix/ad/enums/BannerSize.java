/*
 * Each constant fixes one width and height pair, which the getters return unchanged; MREC_300_250,
 * for example, gives width 300 and height 250.
 */
package com.tallatix.ad.enums;

/**
 * Banner sizes in dp. The networks serve only these two.
 */
public enum BannerSize {
    BANNER_320_50(320, 50),
    MREC_300_250(300, 250);

    private final int width;
    private final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
