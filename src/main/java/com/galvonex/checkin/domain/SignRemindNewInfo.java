/*
 * Stores a check-in reminder whose weekdays are packed into one int bitmask, from Sunday as 1 up
 * to Saturday as 64, and turns that mask into display text. DAY_INTS and DAY_STRS are
 * index-aligned starting from Sunday, so index i pairs a bit with its label. getWeekMarks reads
 * the mask, and isContainDay tests a single day. The String overload of setRemindWeekDate rebuilds
 * the mask from digit characters. fromCursor restores an instance from stored JSON through Gson.
 */
package com.galvonex.checkin.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.hqy.yzj.R;
import com.melvenix.android.emoji.JsonBean;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class SignRemindNewInfo extends JsonBean implements IProguardKeeper, Serializable {
  public static final int REMIND_SUNDAY = 1;
  public static final int REMIND_MONDAY = 2;
  public static final int REMIND_TUEDAY = 4;
  public static final int REMIND_WENDAY = 8;
  public static final int REMIND_TURDAY = 16;
  public static final int REMIND_FRIDAY = 32;
  public static final int REMIND_STADAY = 64;

  /**
   * Each label is resolved once, during class initialisation, and reused by every instance.
   */
  private static final String SUNDAY_STR =
      CursorUtils.getString(R.string.checkin_remind_sunday);
  private static final String MONDAY_STR =
      CursorUtils.getString(R.string.checkin_remind_monday);
  private static final String TUEDAY_STR =
      CursorUtils.getString(R.string.checkin_remind_tuesday);
  private static final String WENDAY_STR =
      CursorUtils.getString(R.string.checkin_remind_wednesday);
  private static final String TURDAY_STR =
      CursorUtils.getString(R.string.checkin_remind_thursday);
  private static final String FRIDAY_STR =
      CursorUtils.getString(R.string.checkin_remind_friday);
  private static final String STADAY_STR =
      CursorUtils.getString(R.string.checkin_remind_saturday);
  private static final String WORKDAY_STR =
      CursorUtils.getString(R.string.checkin_remind_working_day);
  private static final String EVERYDAY_STR =
      CursorUtils.getString(R.string.checkin_remind_every_day);

  /**
   * Order must match DAY_STRS, because both are indexed by the same day position.
   */
  public static final int[] DAY_INTS = new int[]{
      REMIND_SUNDAY,
      REMIND_MONDAY,
      REMIND_TUEDAY,
      REMIND_WENDAY,
      REMIND_TURDAY,
      REMIND_FRIDAY,
      REMIND_STADAY
  };

  /**
   * WORK_DAY equals 62 (Monday to Friday) and EVERY_DAY equals 127 (all seven bits).
   */
  public static final int WORK_DAY = REMIND_MONDAY | REMIND_TUEDAY | REMIND_WENDAY
      | REMIND_TURDAY | REMIND_FRIDAY;
  public static final int EVERY_DAY = REMIND_SUNDAY | REMIND_MONDAY | REMIND_TUEDAY
      | REMIND_WENDAY | REMIND_TURDAY
      | REMIND_FRIDAY | REMIND_STADAY;
  private static final String[] DAY_STRS = new String[]{
      SUNDAY_STR,
      MONDAY_STR,
      TUEDAY_STR,
      WENDAY_STR,
      TURDAY_STR,
      FRIDAY_STR,
      STADAY_STR
  };


  private String id;
  private boolean isCancle;
  private String remindTime;
  /**
   * Bitmask of reminder days built from DAY_INTS values; 0 means no day is selected.
   */
  private int remindWeekDate;
  private boolean isRemind;

  /**
   * The cursor must already be positioned on a row that has a json column.
   */
  public static SignRemindNewInfo fromCursor(Cursor cursor) {
    String str = cursor.getString(cursor.getColumnIndex("json"));
    return new Gson().fromJson(str, SignRemindNewInfo.class);
  }

  public String getId() {
    return id;
  }

  public String getRemindTime() {
    return remindTime;
  }

  public int getRemindWeekDate() {
    return remindWeekDate;
  }

  /**
   * 通过提醒周几得到描述
   */
  public String getWeekMarks() {
    // An exact 62 or 127 maps to the single working-day or every-day label, and 0 returns an empty
    // string. Any other mask lists each set day in order from Sunday, comma-separated, with the
    // trailing comma removed: 65 (1|64) gives the Sunday label, a comma, then the Saturday label.
    String weekMarks = "";
    if (WORK_DAY == remindWeekDate) {
      weekMarks = WORKDAY_STR;
    } else if (EVERY_DAY == remindWeekDate) {
      weekMarks = EVERYDAY_STR;
    } else {
      if (remindWeekDate == 0) {
        return "";
      }
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < 7; i++) {
        if ((remindWeekDate & DAY_INTS[i]) > 0)
          builder.append(DAY_STRS[i]).append(",");
      }
      weekMarks = builder.toString();
      weekMarks = weekMarks.substring(0, weekMarks.length() - 1);
    }
    return weekMarks;
  }

  public boolean isCancle() {
    return isCancle;
  }

  /**
   * day runs from 1 (Sunday) to 7 (Saturday), so day 2 tests bit 2, Monday. Values outside 1..7
   * throw ArrayIndexOutOfBoundsException.
   */
  public boolean isContainDay(int day) {
    return (remindWeekDate & SignRemindNewInfo.DAY_INTS[day - 1]) > 0;
  }

  public boolean isRemind() {
    return isRemind;
  }

  public void setCancle(boolean isCancle) {
    this.isCancle = isCancle;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setRemind(boolean isRemind) {
    this.isRemind = isRemind;
  }

  public void setRemindTime(String remindTime) {
    this.remindTime = remindTime;
  }

  public void setRemindWeekDate(int weekDate) {
    this.remindWeekDate = weekDate;
  }

  /**
   * 通过周几的描述('1'为周日)设置提醒日期
   */
  public void setRemindWeekDate(String weekMarks) {
    // Starting from 0 makes the new marks replace the old mask rather than add to it. Each
    // character '1' to '7' ORs in its day's bit, so "17" gives 1|64 = 65 and repeated digits
    // change nothing. Any other character indexes outside DAY_INTS and throws, and an empty string
    // leaves the mask at 0.
    remindWeekDate = 0;
    int length = weekMarks.length();
    for (int i = 0; i < length; i++) {
      remindWeekDate = remindWeekDate | DAY_INTS[weekMarks.charAt(i) - '1'];
    }
  }


}
