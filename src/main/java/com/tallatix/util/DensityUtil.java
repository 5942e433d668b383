/*
 * Converts dp sizes into pixels using the screen's density.
 */
package com.tallatix.util;

import android.content.Context;

public class DensityUtil {

    /**
     * Converts dp to whole pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        // For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5.
        return (int) (dp * density + 0.5f);
    }
}
