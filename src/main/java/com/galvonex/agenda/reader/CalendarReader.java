package com.galvonex.agenda.reader;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.util.Log;

import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.DeviceUtils;
import com.galvonex.agenda.model.AgendaEventBean;
import com.galvonex.agenda.model.CalendarBean;
import com.galvonex.agenda.model.DuplicationBean;
import com.galvonex.agenda.provider.CalendarProviderConstants;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 负责从手机系统读取出日历及其相关的事件
 */
public class CalendarReader {
    private ContentResolver mContentResolver;

    public CalendarReader(ContentResolver mContentResolver) {
        this.mContentResolver = mContentResolver;
    }

    /**
     * Records an error type only for cursor out-of-bounds and SQLite failures; other exceptions
     * are logged by the caller and otherwise dropped. Type codes used here: 1 calendars, 2 events,
     * 3 reminders, 4 instances.
     */
    private void reportError(Exception e, int type) {
        if (e instanceof CursorIndexOutOfBoundsException || e instanceof SQLiteException) {//越界或sql异常，
            AppSettings.setParseAgendaErrorType(type);
        }
    }


    /**
     * Returns null when the calendar id is empty, and also when the resolver is null; callers must
     * handle null as well as an empty list.
     */
    public List<AgendaEventBean> queryEvents(CalendarBean calendar, long start, long end) {
        List<AgendaEventBean> eventList = null;
        String calenderId = calendar.getCalendarId();
        if (!TextUtils.isEmpty(calenderId)) {
            eventList = queryEventsByCalendarId(calenderId, start, end);
        }
        return eventList;
    }

    @SuppressLint("MissingPermission")
    public List<DuplicationBean> queryInstances(String eventId, long start, long end, boolean isAllDay) {

        Uri.Builder builder = CalendarProviderConstants.instancesUri.buildUpon();
        // The Instances URI needs a begin and end path segment; using the full long range lets the
        // selection below do the real time filtering.
        ContentUris.appendId(builder, Long.MIN_VALUE);
        ContentUris.appendId(builder, Long.MAX_VALUE);
        // Selection args are ordered eventId, end, start to match "begin<= ? AND begin>= ?".
        // Swapping them gives an empty result whenever start < end.
        Cursor cur = mContentResolver.query(builder.build(), CalendarProviderConstants.instanceProjection,
                "event_id=? AND begin<= ? AND begin>= ?", new String[]{eventId, String.valueOf(end), String.valueOf(start)},// 条件
                null);
        ArrayList<DuplicationBean> duplicationList = new ArrayList<DuplicationBean>();
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    String duplicationId = cur.getString(cur.getColumnIndex(Instances._ID));
                    String eventIdQuery = cur.getString(cur.getColumnIndex(Instances.EVENT_ID));
                    long sTime = cur.getLong(cur.getColumnIndex(Instances.BEGIN));
                    long eTime = cur.getLong(cur.getColumnIndex(Instances.END));
                    String title = cur.getString(cur.getColumnIndex(Instances.TITLE));//重复日程会重复的事件标题
                    String description = cur.getString(cur.getColumnIndex(Instances.DESCRIPTION));//重复日程的描述
                    DuplicationBean duplicationBean = new DuplicationBean();
                    duplicationBean.setEventId(eventIdQuery);//关联parent
                    // Throws NumberFormatException on a non-numeric id; that aborts the loop, but
                    // the rows already added are still returned.
                    duplicationBean.setRepeatId(Integer.parseInt(duplicationId));
                    duplicationBean.setDescription(description);//描述
                    duplicationBean.setTitle(title);
                    duplicationBean.setStartDate(String.valueOf(sTime));
                    if (isAllDay) {
                        // Shifts the end back one second so that, for example, an all-day end of
                        // 86400000 becomes 86399000 and stays within the same day.
                        eTime = eTime - 1 * 1000L;//全天事件结束时间提前一秒
                        duplicationBean.setEndDate(String.valueOf(eTime));
                    } else {
                        duplicationBean.setEndDate(String.valueOf(eTime));
                    }
                    Log.d("getDuplicationsById", "inst为：" + duplicationBean.toString());
                    duplicationList.add(duplicationBean);
                }
            } catch (Exception e) {
                Logger.debug("AgendaReadOutImpl", e.toString());
                reportError(e, 4);
            } finally {
                cur.close();
            }
        }
        return duplicationList;
    }

    /**
     * 读取所有的系统日历分组
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CalendarBean> queryCalendars() {
        ArrayList<CalendarBean> calendarInfoList = null;
        if (mContentResolver == null) {
            Log.d("AgendaReadOutImpl", "init failed.");
            return calendarInfoList;
        } else {
            calendarInfoList = new ArrayList<CalendarBean>();
        }
        Cursor cur = mContentResolver.query(CalendarProviderConstants.calendarsUri, CalendarProviderConstants.calendarProjection,
                null,
                null,
                null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    String calendarId = cur.getString(cur.getColumnIndex(Calendars._ID));
                    String accountName = cur.getString(cur.getColumnIndex(Calendars.ACCOUNT_NAME));
                    String displayName = cur.getString(cur.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME));
                    String ownerAccount = cur.getString(cur.getColumnIndex(Calendars.OWNER_ACCOUNT));
                    String accountType = cur.getString(cur.getColumnIndex(Calendars.ACCOUNT_TYPE));
                    CalendarBean calendarBean = new CalendarBean(calendarId, accountName, displayName, ownerAccount, accountType);
                    Log.d("queryAllAccountInfo", "accountInfo为：" + calendarBean.toString());
                    calendarInfoList.add(calendarBean);
                }
            } catch (Exception e) {
                Logger.debug("AgendaReadOutImpl", e.toString());
                reportError(e, 1);

            } finally {
                cur.close();
            }
        }
        return calendarInfoList;
    }

    /**
     * 获取最佳的主日历账号，要过滤掉生日、假日和节日账号。
     */
    public CalendarBean findPrimaryCalendar() {
        // This only logs; it does not return early. queryCalendars then returns null and the
        // method returns null.
        if (mContentResolver == null) {
            Log.d("AgendaReadOutImpl", "init failed.");
        }
        CalendarBean primaryAccountInfo = null;
        //查询基本的分组数据
        List<CalendarBean> allCalendars = queryCalendars();
        if (allCalendars != null && allCalendars.size() > 0) {
            int size = allCalendars.size();
            List<CalendarBean> primaryCalendarList = new ArrayList<CalendarBean>();
            List<CalendarBean> localList = new ArrayList<CalendarBean>();
            List<CalendarBean> otherList = new ArrayList<CalendarBean>();
            //过滤出有效账号。
            for (int i = 0; i < size; i++) {
                CalendarBean info = allCalendars.get(i);
                String name = info.getAccountName();
                String owner = info.getOwnerAccount();
                String type = info.getAccountType();
                if (!TextUtils.isEmpty(type)
                        && !TextUtils.isEmpty(name)
                        && !TextUtils.isEmpty(owner)) {
                    // The substring match is case-sensitive and applies only when the device check
                    // asks for special calendars to be skipped.
                    if (DeviceUtils.shouldSkipSpecialCalendars() &&
                            (type.contains("birthday") || type.contains("holiday")|| type.contains("festival"))
                    ) {
                        //去除生日、假日(holiday)和节日(festival)日历账户
                        continue;
                    }

                    primaryCalendarList.add(info);
                }
            }
            int primarySize = primaryCalendarList.size();
            if (primarySize > 0) {
                //把local账号加入到local列表，其余账号存到other列表
                for (int i = 0; i < primarySize; i++) {
                    CalendarBean info = primaryCalendarList.get(i);
                    String type = info.getAccountType();
                    // The LOCAL comparison ignores case, unlike the filter above.
                    if ("LOCAL".equalsIgnoreCase(type)) {
                        localList.add(info);
                    } else {
                        otherList.add(info);
                    }
                }
            }
            //可供选择的日历列表
            if (otherList.size() > 0)//存在最佳选择
            {
                primaryAccountInfo = otherList.get(0);
            } else if (localList.size() > 0) {
                primaryAccountInfo = localList.get(0);
            }
        }
        return primaryAccountInfo;
    }

    @SuppressLint("MissingPermission")
    public List<AgendaEventBean> queryEventsByCalendarId(String calendarId, long start, long end) {

        List<AgendaEventBean> eventInfoList = null;
        if (mContentResolver == null) {
            Log.d("AgendaReadOutImpl", "init failed.");
            return eventInfoList;
        } else {
            eventInfoList = new ArrayList<AgendaEventBean>();
        }
        // Events that began before start are read too; below, one is kept only when it has an
        // occurrence within the range.
        Cursor cur = mContentResolver.query(CalendarProviderConstants.eventsUri, CalendarProviderConstants.eventProjection,
                "calendar_id=? AND dtstart<= ?", new String[]{calendarId, String.valueOf(end)},// 条件
                null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    AgendaEventBean eventInfo = new AgendaEventBean();
                    String eventId = cur.getString(cur.getColumnIndex(Events._ID));
                    String title = cur.getString(cur.getColumnIndex(Events.TITLE));
                    String description = cur.getString(cur.getColumnIndex(Events.DESCRIPTION));
                    long startTime = cur.getLong(cur.getColumnIndex(Events.DTSTART));
                    if (startTime < start && (TextUtils.isEmpty(eventId)
                            || queryInstances(eventId, start, end, false).isEmpty())) {
                        continue;
                    }
                    long endTime = cur.getLong(cur.getColumnIndex(Events.DTEND));
                    String eventTimeZone = cur.getString(cur.getColumnIndex(Events.EVENT_TIMEZONE));
                    // Anything other than 1 counts as not all-day.
                    int isAllDayNUm = cur.getInt(cur.getColumnIndex(Events.ALL_DAY));
                    boolean isAllDay = (isAllDayNUm == 1);
                    // An unknown or null zone id yields GMT, so the offset becomes 0 and the event
                    // is not skipped.
                    TimeZone timeZone = TimeZone.getTimeZone(eventTimeZone);
                    // Raw offset in ms, ignoring daylight saving; for example UTC+8 gives
                    // 28800000.
                    int rawOffset = timeZone.getRawOffset();
                    eventInfo.setDescription(description);
                    eventInfo.setTitle(title);
                    if (isAllDay) {//全天事件结束时间提前一秒
                        endTime = endTime - 1 * 1000L;
                        eventInfo.setEndDate(String.valueOf(endTime));
                    } else {
                        eventInfo.setEndDate(String.valueOf(endTime));
                    }
                    eventInfo.setStartDate(String.valueOf(startTime));
                    eventInfo.setEventId(eventId);
                    eventInfo.setEventTimeZone(eventTimeZone);
                    eventInfo.setUtcTimeZoneOffset(String.valueOf(rawOffset));
                    eventInfo.setAllDay(isAllDay);
                    if (!TextUtils.isEmpty(eventId)) {//有事件id才查询提醒和重复实例
                        List<Integer> reminderInfoList = queryReminderMinutes(eventId);
                        eventInfo.setReminderTimes(reminderInfoList);
                        // Instances are filtered with the same window as the events, so
                        // occurrences before start or after end are left out.
                        List<DuplicationBean> duplicationList = queryInstances(eventId, start, end, isAllDay);
                        eventInfo.setRepeatList(duplicationList);
                    }
                    eventInfoList.add(eventInfo);
                }
            } catch (Exception e) {
                Logger.debug("AgendaReadOutImpl", e.toString());
                reportError(e, 2);
            } finally {
                cur.close();
            }
        }
        return eventInfoList;
    }

    @SuppressLint("MissingPermission")
    public List<Integer> queryReminderMinutes(String eventId) {
        Cursor eventCursor = mContentResolver.query(CalendarProviderConstants.remindersUri, CalendarProviderConstants.reminderProjection,
                "event_id=?",
                new String[]{eventId},
                null);
        List<Integer> reminderList = new ArrayList<Integer>();
        if (eventCursor != null) {
            try {
                while (eventCursor.moveToNext()) {
                    String minutes = eventCursor.getString(eventCursor.getColumnIndex(Reminders.MINUTES));
                    if (!TextUtils.isEmpty(minutes)) {
                        reminderList.add(Integer.parseInt(minutes));
                    }
                }
            } catch (Exception e) {
                Logger.debug("AgendaReadOutImpl", e.toString());
                reportError(e, 3);
            } finally {
                eventCursor.close();
            }
        }
        return reminderList;
    }
}
