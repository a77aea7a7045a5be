/*
 * Screen measures in pixels: the dp conversion defers to DimenUtils, the width comes from the
 * display metrics, and the status bar height is read from a system resource.
 */
package com.norbelor.game.util;

import android.content.Context;

/**
 * dp to pixels, the screen width and the status bar height.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return DimenUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The dimension is looked up by name in the android package; the result is 0 if the system
        // has no such resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
