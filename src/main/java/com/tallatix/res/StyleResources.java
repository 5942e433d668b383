package com.tallatix.res;

import diy.photo.editor.frame.live.wallpaper.R;

/**
 * Styleable attribute arrays read by raw index in the custom views.
 */
public final class StyleResources {

    public static final class StyleableAttrs {
        /**
         * Indices: 0 stroke width, 1 stroke color, 2 progress width, 3 progress color, 4 inner
         * color, 5 text, 6 text size, 7 text color (the attr names in attrs.xml sort in this order).
         */
        public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
    }
}
