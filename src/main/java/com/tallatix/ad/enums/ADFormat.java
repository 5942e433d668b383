/*
 * The two formats a model can be marked with: interstitial and banner.
 */
package com.tallatix.ad.enums;

/**
 * 广告形式
 */
public enum ADFormat {
    INTERTITIAL,
    BANNER
}
