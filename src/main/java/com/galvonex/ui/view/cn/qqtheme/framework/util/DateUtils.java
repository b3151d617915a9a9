package com.galvonex.ui.view.cn.qqtheme.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the pickers.
 */
public class DateUtils {

    /**
     * Parses text such as "2017-06-30 23:59:59" with the given pattern.
     */
    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
    }
}
