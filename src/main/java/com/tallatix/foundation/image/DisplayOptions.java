/*
 * Builds image display options: a loadingResId of -1 yields the library's simple defaults, and any
 * other value shows that resource as a stub while loading and caches in memory and on disk.
 */
package com.tallatix.foundation.image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class DisplayOptions {
    private int loadingResId;

    /**
     * Create new {@link DisplayImageOptions}
     */
    DisplayImageOptions buildOptions() {
        if (loadingResId == -1) return DisplayImageOptions.createSimple();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showStubImage(loadingResId);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        return builder.build();
    }
}
