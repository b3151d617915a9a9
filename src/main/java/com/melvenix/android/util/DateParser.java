/*
 * Parses date strings into Date objects with SimpleDateFormat instances cached per pattern, each
 * using an English locale and the GMT time zone.
 */
package com.melvenix.android.util;

import com.melvenix.android.exception.WeiboException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateParser {
    
    /** 日期解释语句格式清单的缓存 */
    private static Map<String, SimpleDateFormat> formatCache = Collections.synchronizedMap(new HashMap<String, SimpleDateFormat>());
    
    /**
     * 解析字符串为日期对象
     * 
     * @param str_date 日期格式字符串
     * @param str_date_format 想要转成的日期格式
     * @return 日期对象
     * @throws WeiboException 日期格式错误
     * @see SimpleDateFormat
     */
    public static Date parseDate(String str_date, String str_date_format) throws WeiboException {
        Date date = null;
        // Null, empty and the literal "null" all return null instead of throwing.
        if (null != str_date && !"".equals(str_date) && !"null".equals(str_date)) {
            SimpleDateFormat sdf = formatCache.get(str_date_format);
            if (null == sdf) {
                sdf = new SimpleDateFormat(str_date_format, Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                formatCache.put(str_date_format, sdf);
            }
            try {
                // Cached formats are shared across callers and SimpleDateFormat keeps parse state,
                // so each one is locked while parsing; the synchronized map only guards the cache
                // itself.
                synchronized (sdf) {
                    date = sdf.parse(str_date);
                }
            } catch (ParseException pe) {
                /* DateParser专用异常抛出语句 */
                throw new WeiboException(
                        "Unexpected format(" + str_date 
                        + ")");
            }
        }
        return date;
    }
}
