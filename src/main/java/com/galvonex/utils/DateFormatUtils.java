package com.galvonex.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formats shared by the app. Server times come as "yyyy-MM-dd HH:mm:ss" text.
 * Formats are made per call, because SimpleDateFormat is not thread-safe.
 */
public final class DateFormatUtils {

    public static final String PATTERN_SERVER = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm";

    private DateFormatUtils() {
    }

    /** The server's time format, "yyyy-MM-dd HH:mm:ss". */
    public static DateFormat getDateFormat() {
        return new SimpleDateFormat(PATTERN_SERVER, Locale.getDefault());
    }

    public static DateFormat getDateTimeFormat() {
        return new SimpleDateFormat(PATTERN_DATE_TIME, Locale.getDefault());
    }

    public static DateFormat getFullDateFormat() {
        return new SimpleDateFormat(PATTERN_SERVER, Locale.getDefault());
    }

    public static DateFormat getFormatter() {
        return new SimpleDateFormat(PATTERN_SERVER, Locale.getDefault());
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String formatDate(Date date) {
        return formatDate(date, PATTERN_DATE);
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDateTime(Long time) {
        if (time == null) {
            return "";
        }
        return formatDate(new Date(time), PATTERN_DATE_TIME);
    }

    public static String formatTime(long time) {
        return formatDate(new Date(time), PATTERN_DATE_TIME);
    }

    /** A video length in seconds as m:ss. */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Today's times as HH:mm, this year's as MM-dd, older ones as yyyy-MM-dd. */
    public static String formatDisplayTime(Date date) {
        if (date == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = PATTERN_DATE;
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        return formatDate(date, pattern);
    }

    /** A server time text shown as formatDisplayTime does; text that is no time comes back as it is. */
    public static String formatRelativeTime(String time) {
        Date date = parse(time);
        return date == null ? (time == null ? "" : time) : formatDisplayTime(date);
    }

    /** A server time text as formatDisplayTime shows it; any other text, null included, comes back unchanged. */
    public static String format(String text) {
        Date date = parse(text);
        return date == null ? text : formatDisplayTime(date);
    }

    public static String formatShowTime(String time) {
        return formatRelativeTime(time);
    }

    private static Date parse(String time) {
        if (time == null || time.length() == 0) {
            return null;
        }
        try {
            return getDateFormat().parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
