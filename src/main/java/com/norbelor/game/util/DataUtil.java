package com.norbelor.game.util;

import android.content.Context;
import android.widget.ImageView;

import com.norbelor.game.R;
import com.norbelor.game.data.GameVideoFacade;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and duration texts for challenges and videos.
 */
public class DataUtil {

    public static String formatDate(long millis) {
        // A new formatter per call, in the device's default locale and time zone. SimpleDateFormat
        // must not be shared between threads.
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date(millis));
    }

    /**
     * Milliseconds as mm:ss, or hh:mm:ss from an hour on.
     */
    public static String formatDuration(long millis) {
        // Truncated to whole seconds, so 59999 ms becomes 59 s.
        return StringUtils.formatDuration((int) (millis / 1000), true);
    }

    /**
     * date_expired once the challenge has ended, else the remaining time; sets the date icon
     * (when given) to active or not.
     */
    public static String getDateState(ImageView dateImage, Context context, long startAt, long endAt) {
        if (dateImage != null) {
            dateImage.setImageResource(Utils.isActive(startAt, endAt) ? R.drawable.icon_detail_date_true : R.drawable.icon_detail_date_false);
        }
        // Compared with the server's time, not the device clock.
        if (GameVideoFacade.getServerTime() >= endAt) {
            return context.getString(R.string.date_expired);
        }
        return Utils.formatRemainingTime(startAt, endAt);
    }

    /**
     * "start - end", and the date icon set as getDateState does.
     */
    public static String formatDateRange(ImageView dateImage, Context context, long startAt, long endAt) {
        // Called only to set the icon; its text is discarded.
        getDateState(dateImage, context, startAt, endAt);
        return formatDate(startAt) + " - " + formatDate(endAt);
    }
}
