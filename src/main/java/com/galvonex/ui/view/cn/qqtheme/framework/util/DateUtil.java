package com.galvonex.ui.view.cn.qqtheme.framework.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * Number helpers of the date pickers.
 */
public class DateUtil {

    /**
     * Two digits with a leading zero: 3 becomes "03".
     */
    public static String formatNumber(int number) {
        return String.format(Locale.US, "%02d", number);
    }

    /**
     * "03" and "3" both give 3; text that is no number gives 0.
     */
    public static int parseNumber(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Days of the month (1 to 12) in the year.
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
