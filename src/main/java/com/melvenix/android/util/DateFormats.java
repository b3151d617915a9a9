/*
 * Formats, parses and compares date strings, mostly in the "yyyy-MM-dd HH:mm" layout of
 * DATE_FORMAT, and turns them into localized labels read through SystemUtils: weekday names,
 * today/yesterday wording or month-day text. Each call builds its own SimpleDateFormat and
 * Calendar, so no formatter state is shared between calls. Parse failures are swallowed: most
 * methods then return the input unchanged, while formatSmartTime returns an empty string.
 * formatFriendlyDate falls back to formatMonthDay for anything older than two days.
 */
package com.melvenix.android.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.dornemex.eas.eclite.ui.util.CustomDateFormat;
import com.hqy.yzj.R;

public class DateFormats {

  /**
   * These patterns are public and non-final; DATE_FORMAT and dayFormat also drive parsing, so
   * changing them changes which input strings are accepted.
   */
  public static String fullFormat = "EEE MMM dd HH:mm:ss.SSS z yyyy";
  public static String DATE_FORMAT = "yyyy-MM-dd HH:mm";

  public static String TIME_FORMAT = "HH:mm";
  public static String minuteSecondFormat = "mm:ss";
  public static String dayFormat = "yyyy-MM-dd";
  public static String monthDayTimeFormat = "MM-dd HH:mm";
  public static String timeFormat = "HH:mm";
  public static String isoFormatWithZone = "yyyy-MM-dd HH:mm:ss Z";
  public static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";

  /**
   * Formats today at 23:59:59 via formatEndOfToday, not the current instant.
   */
  public static String currentFullTime()
  {
      return formatEndOfToday(fullFormat);
  }


  public static String formatMillis(long millis)
  {
    Date date = new Date(millis);
    SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeFormat,
            Locale.ENGLISH);
    return dateFormat.format(date);
  }

  /**
   * Reads dateStr as DATE_FORMAT and rewrites it in format using the default locale; with "HH:mm",
   * an input whose time is 14:30 becomes "14:30". Unparseable input comes back as is.
   */
  public static String convertDateFormat(String dateStr, String format)
  {
    if (dateStr == null) return null;
    if (format == null) return dateStr;
    SimpleDateFormat isoFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    try
    {
      Date date = isoFormat.parse(dateStr);
      SimpleDateFormat shortFormat = new SimpleDateFormat(format);
      return shortFormat.format(date);
    } catch (ParseException e)
    {
    }
    return dateStr;
  }


  /**
   * 两个日期是否是同一天
   */
  public static boolean isSameDay(String dateStr1, String dateStr2)
  {
    // Compares only the day part: normalizeDate parses the leading yyyy-MM-dd and ignores trailing
    // time, so stamps at 08:00 and 22:15 on one day match. Strings it cannot parse are compared
    // verbatim.
    if (dateStr1 == null || dateStr2 == null) return false;
    String date1 = normalizeDate(dateStr1);
    String date2 = normalizeDate(dateStr2);
    if (date1 != null && date2 != null) return date1.equals(date2);
    return false;
  }
  
  /**
   * Midnight at the start of the day of time, in the default time zone.
   */
  public static Date startOfDay(Date time) {
	  Calendar calendar = Calendar.getInstance();
	  calendar.setTime(time);
	  calendar.set(Calendar.HOUR_OF_DAY, 0);
	  calendar.set(Calendar.MINUTE, 0);
	  calendar.set(Calendar.SECOND, 0);
	  calendar.set(Calendar.MILLISECOND, 0);
	  return calendar.getTime();
  }

  /**
   * 时间-->"yyyy-MM-dd HH:mm"
   */
  public static String formatDate(Date time) {
	  SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT,
	            Locale.ENGLISH);
	    return dateFormat.format(time);
  }
  
  /**
   * 时间-->"yyyy-MM-dd HH:mm:ss"
   */
  public static String formatDateTime(Date time) {
	  SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeFormat,
	            Locale.ENGLISH);
	    return dateFormat.format(time);
  }
  
  /**
   * 由时间获得当天星期
   */
  public static String getWeekdayName(Date date) {
	  String weekDaysName = "";
	  
	  Calendar calendar = Calendar.getInstance();
	  calendar.setTime(date);
	  
	  switch (calendar.get(Calendar.DAY_OF_WEEK)) {
	  	case Calendar.SUNDAY:
	  		weekDaysName = SystemUtils.getString2(R.string.common_util_sunday);
	  		break;
	  	case Calendar.MONDAY:
	  		weekDaysName = SystemUtils.getString2(R.string.common_util_monday);
	  		break;
	  	case Calendar.TUESDAY:
	  		weekDaysName = SystemUtils.getString2(R.string.common_util_tuesday);
	  		break;
	  	case Calendar.WEDNESDAY:
	  		weekDaysName = SystemUtils.getString2(R.string.common_util_wednesday);
	  		break;
	  	case Calendar.THURSDAY:
	  		weekDaysName = SystemUtils.getString2(R.string.common_util_thursday);
	  		break;
	  	case Calendar.FRIDAY:
	  		weekDaysName = SystemUtils.getString2(R.string.common_util_friday);
	  		break;
	  	case Calendar.SATURDAY:
	  		weekDaysName = SystemUtils.getString2(R.string.common_util_saturday);
	  		break;
	  	default:
	  		weekDaysName = "unKnow";
	  		break;
		}
	  return weekDaysName;
  }
  
  public static String formatEndOfToday(String format)
  {
      // 今天 23:59:59
      Calendar cal = Calendar.getInstance();
      // Feeding the calendar's own year, month and day back in keeps today's date while forcing
      // the clock to 23:59:59; the millisecond field is left as is.
      cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
      Date date = cal.getTime();
      SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
      return dateFormat.format(date);
  }  

  public static String formatSmartTime(String dateStr)
  {
	  SimpleDateFormat newsIsoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	    CustomDateFormat format = new CustomDateFormat("# HH:mm",
	    		SystemUtils.getString2(R.string.common_util_m_month_d_day));
	    try
	    {
	      // Blank input skips parsing and falls through to the empty-string return, as does any
	      // exception from parsing or from the custom formatter.
	      if (!StringUtils2.isBlank(dateStr)) {
	          return format.format(newsIsoFormat.parse(dateStr));
	      }
	    } catch (Exception e)
	    {
	    }
	    return "";
  }  

  public static String formatTime(String dateStr)
  {
    return convertDateFormat(dateStr, timeFormat);
  }

  public static String formatFriendlyDate(String dateStr)
  {
    SimpleDateFormat isoFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    try
    {
      Date date = isoFormat.parse(dateStr);
      Calendar iscal = Calendar.getInstance();
      iscal.setTime(date);

      Calendar nowCal = Calendar.getInstance();
      long nowMillis = nowCal.getTimeInMillis();
      SimpleDateFormat dateFormat = new SimpleDateFormat(dayFormat, Locale.US);
      String date1, date2;
      date1 = dateFormat.format(nowCal.getTime());
      date2 = dateFormat.format(iscal.getTime());
      // Day strings are compared rather than instants, so any time on the current calendar day
      // counts as today.
      if (date1.equals(date2))
      {
        return SystemUtils.getContext().getString(R.string.common_util_today_text);
      }
      // Steps back a fixed 24 and then 48 hours from now and compares day strings, giving the
      // yesterday and day-before labels.
      nowCal.setTimeInMillis(nowMillis - DateUtils.DAY_IN_MILLIS);
      date1 = dateFormat.format(nowCal.getTime());
      if (date1.equals(date2))
      {
        return SystemUtils.getString2(R.string.common_util_yesterday_text);
      }
      nowCal.setTimeInMillis(nowMillis - 2 * DateUtils.DAY_IN_MILLIS);
      date1 = dateFormat.format(nowCal.getTime());
      if (date1.equals(date2))
      {
        return SystemUtils.getString2(R.string.common_util_the_day_before);
      }
    } catch (ParseException e)
    {
    }

    // Reached for older dates and for text DATE_FORMAT cannot parse; formatMonthDay returns such
    // text unchanged.
    return formatMonthDay(dateStr);
  }

  public static String formatMonthDay(String dateStr)
  {
    if (dateStr == null) return null;
    SimpleDateFormat isoFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    try
    {
      Date date = isoFormat.parse(dateStr);

      Calendar iscal = Calendar.getInstance();
      iscal.setTime(date);
      int year = iscal.get(Calendar.YEAR);
      int month = iscal.get(Calendar.MONTH) + 1;
      int day = iscal.get(Calendar.DAY_OF_MONTH);

      Calendar nowCal = Calendar.getInstance();
      int nowYear = nowCal.get(Calendar.YEAR);
      // Only dates outside the current year carry the year. Month and day are plain ints, so month
      // 3, day 5 renders as 3, the month label, 5, the day label, with no zero padding.
      if (nowYear != year)
      {
        return year + SystemUtils.getString2(R.string.common_util_year_text) + month + SystemUtils.getString2(R.string.common_util_month_text) + day + SystemUtils.getString2(R.string.common_util_day_text);
      }

      return month + SystemUtils.getString2(R.string.common_util_month_text) + day + SystemUtils.getString2(R.string.common_util_day_text);
    } catch (ParseException e)
    {
    }
    return dateStr;
  }

  public static String normalizeDate(String dateStr)
  {

    if (dateStr == null) return null;
    // Formatting the parsed value back with the same pattern drops any trailing time text, so
    // "yyyy-MM-dd HH:mm" input reduces to its yyyy-MM-dd part.
    SimpleDateFormat isoFormat = new SimpleDateFormat(dayFormat, Locale.US);
    try
    {
      Date date = isoFormat.parse(dateStr);
      return isoFormat.format(date);
    } catch (ParseException e)
    {
    }
    return dateStr;
  }
}
