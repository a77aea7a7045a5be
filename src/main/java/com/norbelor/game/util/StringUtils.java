/*
 * Stateless text helpers for number and money grouping, clock-style durations, an email pattern
 * check, an empty test and abbreviated counts. Only formatCount reaches outside, reading its unit
 * suffix from the application's string resources through GameApplication.
 */
package com.norbelor.game.util;

import com.norbelor.game.R;
import com.norbelor.game.application.GameApplication;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class StringUtils {


    /**
     * Groups thousands with no decimals, so 1234567 becomes 1,234,567 in an English locale.
     * DecimalFormat takes its separator symbols from the default locale.
     */
    public static String formatNumber(int number) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        return decimalFormat.format(number);
    }

    public static String formatMoney(double number) {
        // Prints at most two decimals and drops trailing zeros, so 1234.5 becomes $1,234.5 and 3
        // becomes $3.
        DecimalFormat decimalFormat = new DecimalFormat("$#,###.##");
        return decimalFormat.format(number);
    }

    /**
     * Under an hour gives MM:SS, so 75 gives 01:15. From an hour up to a day gives HH:MM:SS: 3725
     * splits into 1 hour with 125 seconds left, which is 2 minutes and 5 seconds, giving 01:02:05.
     * Zero or negative gives 00:00. A day or more gives null unless hasHour is set; then hours
     * keep counting past 24, so 90000 gives 25:00:00.
     */
    public static String formatDuration(int seconds, boolean hasHour) {
        try {
            if (seconds <= 0) return "00:00";
            if (seconds < 60) {
                return "00:" + (seconds >= 10?seconds:"0"+seconds);
            }
            if (seconds >= 60 && seconds < 3600) {
                int leftSecond = seconds % 60;
                int min = (seconds - leftSecond) / 60;
                return (min >= 10?min:"0"+min) + ":" + (leftSecond >= 10? leftSecond:"0"+leftSecond);
            }
            if (seconds >= 3600 && seconds < 86400) {
                int hour = (seconds - seconds % 3600) / 3600;

                int leftSecond = seconds - hour * 3600;
                int min = leftSecond / 60;
                leftSecond = leftSecond % 60;

                return (hour >= 10?hour:"0"+hour) + ":" + (min >= 10?min:"0"+min) + ":" + (leftSecond >= 10? leftSecond:"0"+leftSecond);
            }

            if (hasHour) {
                int hour = (seconds - seconds % 3600) / 3600;

                int leftSecond = seconds - hour * 3600;
                int min = leftSecond / 60;
                leftSecond = leftSecond % 60;

                return (hour >= 10?hour:"0"+hour) + ":" + (min >= 10?min:"0"+min) + ":" + (leftSecond >= 10? leftSecond:"0"+leftSecond);

            }
        } catch (Exception e) {

        }

        return null;
    }



    /**
     * Requires a local part of letters, digits, underscore, hyphen or dot. After the @ comes
     * either dotted labels or a bracketed three-number prefix, ending in two to four letters or
     * one to three digits, with an optional closing bracket.
     */
    public static boolean isValidEmail(String text) {
        Pattern pattern = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1," +
                        "3})(\\]?)$");
        return pattern.matcher(text).matches();
    }

    public static boolean isEmpty(String text) {
        return text == null ||text.length() == 0;
    }

    /**
     * Abbreviates counts of 1000 and more using the thousands unit, with one decimal.
     */
    public static String formatCount(int count) {
        String result = String.valueOf(count);
        if (count >= 1000) {
            StringBuilder builder = new StringBuilder();
            builder.append(count/1000);
            // The hundreds digit becomes one truncated decimal and is left out when zero. So 1250
            // gives 1.2, 1999 gives 1.9 and 1050 gives 1, each followed by the unit.
            if ((count % 1000)/100 != 0) {
                builder.append(".");
                builder.append((count % 1000)/100);
            }
            builder.append(GameApplication.getInstance().getString(R.string.unit_k));

            result = builder.toString();
        }
        return result;
    }
}
