package com.galvonex.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 以 yyyy-MM-dd 字符串计算的日期。
 */
public class DateHelper {

    private DateHelper() {
    }

    public static String getCurrentDateString() {
        return DateUtils.getTodayDate();
    }

    /**
     * The date count steps of unit milliseconds away from the given date, as yyyy-MM-dd; the
     * input is returned unchanged when it cannot be read.
     */
    public static String offsetDate(String date, long count, long unit) {
        SimpleDateFormat format = new SimpleDateFormat(DateUtils.DATE_PATTERN, Locale.getDefault());
        try {
            Date day = format.parse(date);
            return format.format(new Date(day.getTime() + count * unit));
        } catch (ParseException e) {
            return date;
        }
    }
}
