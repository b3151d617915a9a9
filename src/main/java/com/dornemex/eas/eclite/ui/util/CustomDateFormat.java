package com.dornemex.eas.eclite.ui.util;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date format with two patterns: today and yesterday use the near pattern, where '#' stands for
 * the day word ("# HH:mm" gives "Today 09:30"); any other day uses the far pattern.
 */
public class CustomDateFormat {

    private final String nearPattern;
    private final String farPattern;

    public CustomDateFormat(String nearPattern, String farPattern) {
        this.nearPattern = nearPattern;
        this.farPattern = farPattern;
    }

    public String format(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        String dayWord = null;
        if (sameDay(day, today)) {
            dayWord = SystemUtils.getString2(R.string.common_util_today_text);
        } else {
            today.add(Calendar.DATE, -1);
            if (sameDay(day, today)) {
                dayWord = SystemUtils.getString2(R.string.common_util_yesterday_text);
            }
        }
        if (dayWord == null) {
            return new SimpleDateFormat(farPattern, Locale.getDefault()).format(date);
        }
        int mark = nearPattern.indexOf('#');
        if (mark < 0) {
            return new SimpleDateFormat(nearPattern, Locale.getDefault()).format(date);
        }
        String before = nearPattern.substring(0, mark);
        String after = nearPattern.substring(mark + 1);
        StringBuilder sb = new StringBuilder();
        if (before.length() > 0) {
            sb.append(new SimpleDateFormat(before, Locale.getDefault()).format(date));
        }
        sb.append(dayWord);
        if (after.length() > 0) {
            sb.append(new SimpleDateFormat(after, Locale.getDefault()).format(date));
        }
        return sb.toString();
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
