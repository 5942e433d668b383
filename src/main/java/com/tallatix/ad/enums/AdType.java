/*
 * Lists the supported networks. Each constant carries a fixed platform code string, which
 * getPlatform returns unchanged.
 */
package com.tallatix.ad.enums;

/**
 * The ad networks, with the platform code the ad config gives each.
 */
public enum AdType {
    FAN("1"),
    ADMOB("3");

    private final String platform;

    AdType(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }
}
