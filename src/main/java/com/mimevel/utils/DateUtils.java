package com.mimevel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions between the server's GMT time strings ("yyyy-MM-dd HH:mm:ss", also accepted in the
 * ISO form "yyyy-MM-ddTHH:mm:ss.SSSZ") and local time, chart labels, and day boundaries in local
 * time.
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * A new format on every call, because SimpleDateFormat is not thread-safe.
     */
    private static SimpleDateFormat gmtFormat() {
        // Locale.US keeps ASCII digits whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static SimpleDateFormat localFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * GMT time string to epoch milliseconds; 0 when it cannot be parsed.
     */
    public static long GTMToLocal(String gmtTime) {
        if (gmtTime == null) {
            return 0;
        }
        // The 'T' becomes a space, and the trailing "Z" and fractional seconds are cut below, so
        // the ISO form reduces to PATTERN.
        String time = gmtTime.trim().replace('T', ' ');
        if (time.endsWith("Z")) {
            time = time.substring(0, time.length() - 1);
        }
        int dot = time.indexOf('.');
        if (dot > 0) {
            time = time.substring(0, dot);
        }
        try {
            return gmtFormat().parse(time).getTime();
        } catch (ParseException e) {
            // Zero is the epoch, so GTMToLocal_1 and GTMToLocal_2 format unparseable input as the
            // local time at epoch 0.
            return 0;
        }
    }

    /**
     * GMT time string to the local date "yyyy-MM-dd".
     */
    public static String GTMToLocal_1(String gmtTime) {
        return localFormat("yyyy-MM-dd").format(new Date(GTMToLocal(gmtTime)));
    }

    /**
     * GMT time string to the local time "yyyy-MM-dd HH:mm:ss".
     */
    public static String GTMToLocal_2(String gmtTime) {
        return localFormat(PATTERN).format(new Date(GTMToLocal(gmtTime)));
    }

    /**
     * Local time "yyyy-MM-dd HH:mm:ss" to GMT in the same pattern; the input is returned when it
     * cannot be parsed.
     */
    public static String LocalToGTM(String localTime) {
        try {
            Date date = localFormat(PATTERN).parse(localTime);
            return gmtFormat().format(date);
        } catch (ParseException | NullPointerException e) {
            return localTime;
        }
    }

    /**
     * Day of week in Chinese, e.g. "周三".
     */
    public static String formatWeek(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus one indexes WEEK_DAYS, which
        // starts at Sunday.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Day of last week in Chinese, e.g. "上周三".
     */
    public static String formatWeek_1(long millis) {
        // Only adds the prefix; it does not check that millis falls in the previous week.
        return "上" + formatWeek(millis);
    }

    /**
     * English month and day, e.g. "May 8".
     */
    public static String formatMonth_En(long millis) {
        return new SimpleDateFormat("MMM d", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Monday 00:00:00.000 of the current week.
     */
    public static Date getBeginDayOfWeek() {
        Calendar calendar = startOfToday();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday belongs to the week that started six days before.
        int daysFromMonday = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        return calendar.getTime();
    }

    /**
     * Today 23:59:59.999.
     */
    public static Date getDayEnd() {
        return endOfDaysAgo(0);
    }

    /**
     * Yesterday 23:59:59.999.
     */
    public static Date getEndDayOfYesterDay() {
        return endOfDaysAgo(1);
    }

    /**
     * The day before yesterday, 23:59:59.999.
     */
    public static Date getEndOfTwoBeforeDay() {
        return endOfDaysAgo(2);
    }

    /**
     * Three days ago, 23:59:59.999.
     */
    public static Date getEndOfThreeBeforeDay() {
        return endOfDaysAgo(3);
    }

    /**
     * Whether both times fall on the same local calendar day.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Both fields are taken in the default time zone, so the same pair of times can compare
        // differently on another device.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Date endOfDaysAgo(int days) {
        Calendar calendar = startOfToday();
        // Calendar days rather than 86,400,000 ms keep day lengths right across daylight saving
        // changes. For days = 1: start of today, plus 0 days, minus 1 ms, is yesterday
        // 23:59:59.999.
        calendar.add(Calendar.DAY_OF_MONTH, 1 - days);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
}
