package com.galvonex.agenda.provider;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Content URIs and column projections for the system calendar provider. CalendarReader reads
 * columns by these names, so removing one makes getColumnIndex return -1 and the read fail.
 */
public interface CalendarProviderConstants {

    Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
    Uri eventsUri = CalendarContract.Events.CONTENT_URI;
    Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
    Uri instancesUri = CalendarContract.Instances.CONTENT_URI;


    String[] calendarProjection = {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.ACCOUNT_TYPE,
    };

    //日程
    String[] eventProjection = {
            CalendarContract.Events._ID,
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.EVENT_TIMEZONE,
            CalendarContract.Events.HAS_ALARM,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.AVAILABILITY,
            CalendarContract.Events.ACCESS_LEVEL,
            CalendarContract.Events.STATUS
    };
    //提醒
    String[] reminderProjection = new String[]{
            CalendarContract.Reminders._ID,
            CalendarContract.Reminders.EVENT_ID,
            CalendarContract.Reminders.MINUTES,
            CalendarContract.Reminders.METHOD,
    };
    //实例
    String[] instanceProjection = new String[]{
            CalendarContract.Instances._ID,//表示当前的重复
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
    };
}
