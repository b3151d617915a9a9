/*
 * Plain values for a calendar entry, with defaults of alarm on, not all-day and zero reminder
 * minutes.
 */
package com.melvenix.android.domain;

public class CalendarEvent {
	public static final int REQUEST_CODE = 10;
	public long startTime;
	public long endTime;
	public int hasAlarm = 1;
	public int allDay = 0;
	public String title;
	public int reminderMinutes = 0;
	public String description;
	public String location;

	public CalendarEvent() {
	}

	/**
	 * Takes the title from tagMark.media.text when both are present; otherwise title stays null.
	 */
	public CalendarEvent(TagMark tagMark) {
		if(tagMark != null && tagMark.media != null){
			title = tagMark.media.text;
		}
	}
}
