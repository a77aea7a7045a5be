/*
 * Converts dp and sp to pixels using the display density, and reports the screen height in pixels.
 */
package com.norbelor.game.util;

import android.content.Context;

/**
 * dp/sp to pixel conversions and the screen height.
 */
public class DimenUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. Example: 54 dp at density 2.625
        // is 141.75, which gives 142.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float sp2px(Context context, float sp) {
        // sp uses scaledDensity, which follows the user's font size, and the result is not
        // rounded.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
