package com.norbelor.sdk.videoplayer;

import android.app.Activity;
import android.content.Context;

/**
 * The library's utils (cn.jzvd) plus isFinishing.
 */
public class JZUtils extends cn.jzvd.JZUtils {

    /**
     * True when the context belongs to an activity that is finishing.
     */
    public static boolean isFinishing(Context context) {
        Activity activity = scanForActivity(context);
        // A context with no activity behind it gives null here and counts as not finishing.
        return activity != null && activity.isFinishing();
    }
}
