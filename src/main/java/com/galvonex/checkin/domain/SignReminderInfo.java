/*
 * Holds a check-in reminder as plain values: an id, an on/off flag, a time and two textual day
 * fields, weekMarks and weekDays, which are stored as given without parsing or validation.
 * fromCursor rebuilds an instance through Gson, which matches JSON keys to these field names.
 */
package com.galvonex.checkin.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.emoji.JsonBean;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class SignReminderInfo extends JsonBean implements IProguardKeeper, Serializable {
  private String id;
  private boolean isRemind;
  private String remindTime;
  private String weekMarks;
  private String weekDays;

  /**
   * The cursor must sit on a row holding a json column; its text is handed to Gson unchanged.
   */
  public static SignReminderInfo fromCursor(Cursor cursor) {
    String str = cursor.getString(cursor.getColumnIndex("json"));
    return new Gson().fromJson(str, SignReminderInfo.class);
  }

  /**
   * Gson and callers start from all-null strings and a false flag, then fill values through the
   * setters.
   */
  public SignReminderInfo() {

  }


  public String getId() {
    return id;
  }


  public String getRemindTime() {
    return remindTime;
  }

  public String getWeekDays() {
    return weekDays;
  }

  public String getWeekMarks() {
    return weekMarks;
  }

  public boolean isRemind() {
    return isRemind;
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


  public void setWeekDays(String weekDays) {
    this.weekDays = weekDays;
  }

  public void setWeekMarks(String weekMarks) {
    this.weekMarks = weekMarks;
  }


}
