/*
 * Static helpers, most of which judge a start/end window in epoch millis against
 * GameVideoFacade.getServerTime instead of the device clock. formatRemainingTime labels the
 * window, getRemainingDays counts the days left in it and isActive tests it. The rest unwrap a
 * Context to its Activity, read the app version name and compare two instants by calendar date.
 */
package com.norbelor.game.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;

import com.norbelor.game.data.GameVideoFacade;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {
    /**
     * Unwraps only ContextThemeWrapper layers. Null, or any other context that is not an Activity,
     * including other ContextWrapper kinds, gives null.
     */
    public static Activity asActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return asActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }


    /**
     * Before the start it shows the start date as MM/dd in the default time zone, and from the end
     * on it shows Expired. Otherwise it shows the largest whole unit left, truncated: 26 hours
     * left gives "1 days", 90 minutes gives "1 hours" and 40 seconds gives "0 minutes".
     */
    public static String formatRemainingTime(long startAt, long endAt) {
        long now = GameVideoFacade.getServerTime();
        String result;
        if (startAt > now) {
            result = new SimpleDateFormat("MM/dd").format(new Date(startAt));
        } else if (now >= endAt) {
            result = "Expired";
        } else {
            long delta = endAt - now;
            int days = (int)(delta/ DateUtils.DAY_IN_MILLIS);
            int hours;
            if (days == 0) {
                hours = (int)(delta/ DateUtils.HOUR_IN_MILLIS);
                if (hours == 0) {
                    result = (delta / DateUtils.MINUTE_IN_MILLIS) + " minutes";
                } else {
                    result = hours + " hours";
                }
            } else {
                result = days + " days";
            }
        }
        return result;
    }


    /**
     * Whole days left until the end, on server time; 0 once ended.
     */
    public static int getRemainingDays(long startAt, long endAt) {
        long now = GameVideoFacade.getServerTime();
        return now >= endAt ? 0 : (int) ((endAt - now) / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Prefixes the manifest version name with "V ", and returns an empty string when the package
     * lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "V " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The window is half-open: active exactly at startAt, inactive exactly at endAt.
     */
    public static boolean isActive(long startAt, long endAt) {
        long now = GameVideoFacade.getServerTime();
        return startAt <= now && now < endAt;
    }

    /**
     * Compares year, month and day in the default time zone, so two instants a minute apart across
     * local midnight count as different days.
     */
    public static boolean isSameDay(long dayOne, long dayTwo) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(dayOne));
        int yearOne = calendar.get(Calendar.YEAR);
        int monthOne = calendar.get(Calendar.MONTH);
        int dayIdOne = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(new Date(dayTwo));

        int yearTwo = calendar.get(Calendar.YEAR);
        int monthTwo = calendar.get(Calendar.MONTH);
        int dayIdTwo = calendar.get(Calendar.DAY_OF_MONTH);

        return yearTwo == yearOne && monthTwo == monthOne && dayIdTwo == dayIdOne;
    }


}
