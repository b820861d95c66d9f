/*
 * Each helper builds a new SimpleDateFormat with Locale.US, so digits stay ASCII whatever the
 * device language and no formatter is shared between threads.
 */
package com.melriren.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration texts, in the default time zone.
 */
public class StringUtils {

    /** Current time for a crash-log file name, e.g. "2024-05-01-14-05-09" (no ':' or spaces). */
    public static String getAppCrashTime() {
        return format("yyyy-MM-dd-HH-mm-ss", new Date());
    }

    /** Current time as "yyyy-MM-dd HH:mm". */
    public static String getDateTime() {
        return format("yyyy-MM-dd HH:mm", new Date());
    }

    /** Today as "yyyy-MM-dd". */
    public static String getTodayDate() {
        return format("yyyy-MM-dd", new Date());
    }

    /** Yesterday as "yyyy-MM-dd". */
    public static String getYestoryDate() {
        // Now minus 24 hours, not a calendar-day step.
        return format("yyyy-MM-dd", new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
    }

    /**
     * Call duration between two epoch-millisecond times: "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String timeInterval(long begin, long end) {
        // Negative spans become 0 and leftover milliseconds are dropped: 3725999 ms gives 3725 s,
        // that is h 1, m 2, s 5, shown as "1:02:05"; 59999 ms gives "00:59".
        long seconds = Math.max(0, end - begin) / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
