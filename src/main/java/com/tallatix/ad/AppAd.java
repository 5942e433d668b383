/*
 * Wraps one loaded ad for the app: a network model's convert creates it, links it back to that
 * model and records the source network. Callers then reach the network through getAdMode. The
 * hasImpl and clicked fields are plain public flags with no logic here.
 */
package com.tallatix.ad;

import com.tallatix.ad.enums.AdType;
import com.tallatix.ad.model.AdMode;

/**
 * One loaded ad as the app sees it, whatever network served it.
 */
public class AppAd {

    public boolean hasImpl;

    public boolean clicked;

    public String pid;

    /**
     * When the ad was loaded. The cache hands an ad out again only within an hour of this.
     */
    public long createTime = System.currentTimeMillis();

    private AdMode adMode;

    private AdType adSource;

    public AdMode getAdMode() {
        return adMode;
    }

    public void setAdMode(AdMode adMode) {
        this.adMode = adMode;
    }

    public void setAdSource(AdType adSource) {
        this.adSource = adSource;
    }
}
