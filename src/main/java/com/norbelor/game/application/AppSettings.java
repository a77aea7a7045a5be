/*
 * Static accessors over the "preference_app_settings" preference file, which holds the app start
 * time, today's foreground seconds and several flags. Today's foreground count is reset to 0
 * whenever the stored start time falls on a different day from now. That check runs both when the
 * start time is saved and when the count is read.
 */
package com.norbelor.game.application;

import android.content.Context;

import com.norbelor.game.util.PrefUtils;
import com.norbelor.game.util.Utils;

public class AppSettings {

    public static void setStartAppDate(Context context) {
        // A new day also starts a new foreground count.
        if (isNewDay()) setForegroundTimeToday(context, 0l);
        // Saved after the reset check, since storing now first would make isNewDay return false
        // and skip the reset.
        PrefUtils.putLong(context, "preference_app_settings", "preference_start_app_date", System.currentTimeMillis());
    }

    public static long getStartAppDate(Context context) {
        return PrefUtils.getLong(context, "preference_app_settings", "preference_start_app_date", 0l);
    }

    public static void setPreTop1IsPause(Context context, boolean isPause) {
        PrefUtils.putBoolean(context, "preference_app_settings", "pre_top1_is_pause", isPause);
    }

    public static void setPrePositionFromVideoPlayer(Context context, long prePosition) {
        PrefUtils.putLong(context, "preference_app_settings", "pre_position_fromvideoplayer_tochalleng", prePosition);
    }

    public static boolean isNewDay() {
        // Reads through GameApplication.getInstance() rather than a passed context, so the
        // application's onCreate must already have run.
        long startAppDate =  getStartAppDate(GameApplication.getInstance());
        long currentDate = System.currentTimeMillis();
        return !Utils.isSameDay(startAppDate, currentDate);
    }

    public static long getForegroundTimeToday(Context context) {
        if (isNewDay()) setForegroundTimeToday(context, 0l);
        return PrefUtils.getLong(context, "preference_app_settings", "preference_app_foreground_time_today", 0l);
    }

    public static void setForegroundTimeToday(Context context, Long time) {
        // The Long is unboxed here, so a null time throws NullPointerException.
        PrefUtils.putLong(context, "preference_app_settings", "preference_app_foreground_time_today", time.longValue());
    }

    public static void setBombTip(Context context, boolean isShow) {
        PrefUtils.putBoolean(context, "preference_app_settings", "preference_bomb_tip", isShow);
    }

    public static boolean getBombTip(Context context) {
        // Defaults to true when the flag was never stored.
        return PrefUtils.getBoolean(context, "preference_app_settings", "preference_bomb_tip", true);
    }
}
