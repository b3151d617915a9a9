/*
 * Formats and parses dates with SimpleDateFormat. Within this class the shared format constants
 * are used only through synchronized methods, since a single SimpleDateFormat instance isn't safe
 * for concurrent use; methods given a pattern build a new format on each call instead. All
 * formatting and parsing uses the default time zone and locale.
 */
package com.dornemex.eas.eclite.ui.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd");
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat(
            "HH:mm:ss");
    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public static final DateFormat DATE_TIME_MILLIS_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS");
    public static final DateFormat COMPACT_DATE_FORMAT = new SimpleDateFormat(
            "yyyyMMdd");

    public static synchronized String getCurrentDate() {
        return DATE_FORMAT.format(Calendar.getInstance().getTime());
    }

    public static synchronized String getCurrentDateTime() {
        return DATE_TIME_FORMAT.format(Calendar.getInstance().getTime());
    }
    public static synchronized String getCurrentDateTimeMillis() {
        return DATE_TIME_MILLIS_FORMAT.format(Calendar.getInstance().getTime());
    }
    public static String formatDate(Date date, String format) {
        // A null date returns null before any format is built; otherwise the pattern is compiled
        // on each call.
        return (date == null) ? null : formatDate(date, new SimpleDateFormat(format));
    }
    public static synchronized String formatDate(Date date, DateFormat format) {
        return (date == null) ? null : format.format(date);
    }

    /**
     * A null string gives null; text that doesn't match the format throws IllegalArgumentException
     * wrapping the ParseException.
     */
    public static synchronized Date parseDate(String dateString, DateFormat format) {
        try {
            return (dateString == null) ? null : format.parse(dateString);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Date parseDateWithPattern(String dateString, String pattern) {
        return parseDate(dateString, new SimpleDateFormat(pattern));
    }

    public static Timestamp parseTimestamp(String dateString, String pattern) {
        // A null string gives null; the result keeps the parsed instant's milliseconds, so a
        // pattern without time fields yields midnight in the default time zone.
        return (dateString == null) ? null : new Timestamp(parseDateWithPattern(
                dateString, pattern).getTime());
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // date must be non-null; a fresh format for each call needs no locking.
        return sdf.format(date);
    }

    /**
     * date is epoch milliseconds and must be non-null, since it is unboxed for the Date
     * constructor.
     */
    public static String formatDateSlash(Long date) {
        return formatDateWithPattern(new Date(date), "yyyy/MM/dd");
    }

    /**
     * Example: formatTimeHm(0L) gives "00:00" in a UTC zone and "08:00" in a UTC+8 zone.
     */
    public static String formatTimeHm(Long date) {
        return formatDateWithPattern(new Date(date), "HH:mm");
    }

    public static String formatDateTime(Date date) {
        return (date == null) ? null : formatDate(date, DATE_TIME_FORMAT);
    }


}
