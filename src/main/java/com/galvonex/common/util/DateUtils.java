package com.galvonex.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：日期串为 yyyy-MM-dd，时间串为 yyyy-MM-dd HH:mm:ss。
 */
public class DateUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String getTodayDate() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(new Date());
    }

    /**
     * Start of the given day (yyyy-MM-dd) plus count steps of unit milliseconds; -1 when the date
     * cannot be read.
     */
    public static long getOffsetTime(String date, int count, long unit) {
        try {
            Date day = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(date);
            return day.getTime() + count * unit;
        } catch (ParseException e) {
            return -1;
        }
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(new Date(millis));
    }

    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return now.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
