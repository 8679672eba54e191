/*
 * Static helpers that read display facts from the context's resources for grid layout.
 */
package com.dratebex.myasmr;

import android.content.Context;
import android.util.DisplayMetrics;

/** Display facts for laying out grids. */
final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Whether grids adapt their column count to the width they are given. */
    static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.use_adaptive_columns);
    }

    /**
     * The reference width that a grid's span count is meant for: the smaller of the display's
     * width and height, in pixels, so that it does not grow with a wider window.
     */
    static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 1080 by 1920 gives 1080, and the same display turned to 1920 by 1080 also
        // gives 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
