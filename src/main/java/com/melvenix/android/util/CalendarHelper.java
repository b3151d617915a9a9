/*
 * Writes events and reminders into the system calendar provider, opens the system calendar's
 * insert or view screens, binds a tag's calendarId to the newest event, and computes follow-up
 * times. When the direct calendar intents throw, openCalendarEditor and openCalendarView look up a
 * calendar activity through resolveCalendarComponent inside a RequestManager callback, showing a
 * loading dialog until it ends. The component found is kept in AppSettings, and its package name
 * is cleared when launching it throws. nextHalfHourSlot, nextDayEightAm and nextMondayEightAm
 * change the Calendar they receive in place and return its new millisecond value, or -1 for null.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.dao.TagRingDao;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.domain.CalendarEvent;
import com.melvenix.android.domain.TagMark;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.RequestManager.RequestCallback;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.cache.TagRingCacheItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.agenda.model.CalendarBean;
import com.galvonex.agenda.reader.CalendarReader;
import com.galvonex.imsdk.push.PushLogger;

import java.util.Calendar;

public class CalendarHelper {

	/** 向系统日历插入事件，返回新事件的ID */
	public static String insertCalendarEvent(Context context,
			CalendarEvent calendarEvent) {
		// Returns the new event's row ID as a string, or null when the event is null, no primary
		// calendar with an ID is found, or the insert gives back no URI.
		if (calendarEvent == null)
			return null;
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.TITLE, calendarEvent.title); // 标题
		values.put(CalendarContract.Events.DESCRIPTION,
				calendarEvent.description); // 描述
		// Events go into the primary calendar, the one the agenda reads events back from.
		CalendarBean primaryCalendar = new CalendarReader(context.getContentResolver()).findPrimaryCalendar();
		if (primaryCalendar == null || TextUtils.isEmpty(primaryCalendar.getCalendarId()))
			return null;
		// Long.valueOf throws NumberFormatException on a non-numeric calendar ID, and nothing in
		// this method catches it.
		values.put(CalendarContract.Events.CALENDAR_ID, Long.valueOf(primaryCalendar.getCalendarId()));
		values.put(CalendarContract.Events.EVENT_LOCATION,
				calendarEvent.location); // 地址
		values.put(CalendarContract.Events.DTSTART, calendarEvent.startTime);
		values.put(CalendarContract.Events.DTEND, calendarEvent.endTime);
		values.put(CalendarContract.Events.HAS_ALARM, calendarEvent.hasAlarm); // 是否有提醒
		values.put(CalendarContract.Events.ALL_DAY, calendarEvent.allDay);
		// Every event is stored with the fixed time zone GMT+8, whatever the device's own zone is.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, "GMT+8");
		String calendarId = null;

		Uri uri = context.getContentResolver().insert(
				CalendarContract.Events.CONTENT_URI, values);

		// Returns null if insert returned null.
		if (uri == null)
			return null;
		// The inserted URI ends in the new event's _id, which links the reminder row to the event
		// and is also what the method returns.
		long eventId = Long.parseLong(uri.getLastPathSegment());

		/** Add a reminder to the event. */
		ContentValues reminders = new ContentValues();
		reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
		// A reminder row is inserted for every event; MINUTES is put into it only for a positive
		// reminderMinutes, so 0 leaves that column out.
		if (calendarEvent.reminderMinutes > 0)
			reminders.put(CalendarContract.Reminders.MINUTES,
					calendarEvent.reminderMinutes);
		context.getContentResolver().insert(
				CalendarContract.Reminders.CONTENT_URI, reminders);

		calendarId = uri.getLastPathSegment();

		return calendarId;
	}

	public static void addEventToCalendar(final Activity context, final long seTime,
			final long eeTime, final TagMark tagMark) {
		// Inserts the tag's event with the given start and end inside a RequestManager callback,
		// then records the returned ID on the tag in both TagRingCacheItem and TagRingDao; a null
		// tag does nothing.
		if (tagMark == null)
			return;
		RequestManager.request(null, new RequestCallback<String>() {
			// Set by run and read by success, so the dialog appears only when run stored an event
			// ID.
			private String calendarId = null;

			@Override
			public void run(String para) throws AbsException {
				CalendarEvent calendarEvent = tagMark.changeToCalendarModel();
				calendarEvent.startTime = seTime;
				calendarEvent.endTime = eeTime;
				calendarId = insertCalendarEvent(context, calendarEvent);

				if (calendarId != null) {
					// 缓存
					TagRingCacheItem.update(tagMark.tagId, calendarId);
					// 数据库
					TagRingDao dao = new TagRingDao(context, "");
					tagMark.calendarId = calendarId;
					dao.updateTag(tagMark);
				}
			}

			@Override
			public void success(String result) {
				// No event was created when no calendar ID came back, so no dialog is shown.
				if (calendarId == null)
					return;
				// Both buttons report which one was chosen and finish the activity; only the show
				// button also opens the calendar view first.
				DialogUtils.showDialog(context,
						context.getString(R.string.dialog_title_setcalendar),
						context.getString(R.string.dialog_tips_gotocalendar),
						context.getString(R.string.btn_dialog_cancel),
						new DialogClickListener() {
							@Override
							public void onButtonClick(View contentView) {
								TrackUtils.reportWithLabel(
										"mark_set_alarm_alert", "cancel");
								IntentHelper.finishActivity(context);
							}
						}, context.getString(R.string.btn_dialog_show),
						new DialogClickListener() {
							@Override
							public void onButtonClick(View contentView) {
								TrackUtils.reportWithLabel(
										"mark_set_alarm_alert", "showCalendar");
								openCalendarView(context);
								IntentHelper.finishActivity(context);
							}
						});
			}

			@Override
			public void fail(String result, AbsException e) {
			}
		});
	}

	/** 打开系统日历的新建事件界面 */
	public static void openCalendarEditor(final Activity context,
			final CalendarEvent event, final int requestCode) {

		try {

			Intent intent = new Intent(Intent.ACTION_INSERT)
					.putExtra(Events.TITLE, event.title)
					.putExtra(Events.DESCRIPTION, event.description)
					.putExtra(Events.EVENT_LOCATION, event.location)
					.putExtra(Events.CALENDAR_ID, 1)
					.putExtra(Events.HAS_ALARM, event.hasAlarm == 1)
					.putExtra(Events.ALL_DAY, event.allDay == 1);

			// Times of 0 or less count as unset and are not sent with the intent.
			if (event.startTime > 0) {
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
						event.startTime);
			}
			if (event.endTime > 0) {
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
						event.endTime);
			}

			// From API 14 the intent is matched by the Events URI; earlier versions name the stock
			// calendar's edit activity directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				intent.setData(Events.CONTENT_URI);
			} else {
				intent.setComponent(new ComponentName("com.android.calendar",
						"com.android.calendar.event.EditEventActivity"));
			}

			// If no activity handles the intent, startActivityForResult throws and the catch looks
			// up a calendar component instead.
			context.startActivityForResult(intent, requestCode);

		} catch (Exception e) {
			// The loading dialog stays up until success or fail dismisses it; the component lookup
			// runs in the callback's run.
			LoadingDialogHelper.getInstance().showDialog(context,
					SystemUtils.getString2(R.string.please_waiting));
			RequestManager.request(null, new RequestCallback<String>() {
				String[] componentNames = null;

				@Override
				public void run(String para) throws AbsException {
					componentNames = resolveCalendarComponent(context);
				}

				@Override
				public void success(String result) {
					LoadingDialogHelper.getInstance().dismissDialog();

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_INSERT);
					if (componentNames != null) {
						try {
							intent.setComponent(new ComponentName(
									componentNames[0], componentNames[1]));
							intent.putExtra(Events.TITLE, event.title);
							intent.putExtra(Events.DESCRIPTION,
									event.description);
							intent.putExtra(Events.CALENDAR_ID, 1);
							intent.putExtra(Events.EVENT_LOCATION,
									event.location);
							if (event.startTime > 0) {
								intent.putExtra(
										CalendarContract.EXTRA_EVENT_BEGIN_TIME,
										event.startTime);
							}
							if (event.endTime > 0) {
								intent.putExtra(
										CalendarContract.EXTRA_EVENT_END_TIME,
										event.endTime);
							}
							intent.putExtra(Events.HAS_ALARM, event.hasAlarm == 1);
							intent.putExtra(Events.ALL_DAY,
									event.allDay == 1 ? true : false);
							// When no activity matches the looked-up component, nothing is
							// launched and no error is shown.
							if (context.getPackageManager().resolveActivity(intent,
									PackageManager.MATCH_DEFAULT_ONLY) != null) {
								context.startActivityForResult(intent,
										requestCode);
							}
						} catch (Exception e) {
							// Clearing the stored package name makes resolveCalendarComponent's
							// cache check fail, so the next call searches for a component again.
							AppSettings.setSystemCalendarPkgName(null);
						}
					}
				}

				@Override
				public void fail(String result, AbsException e) {
					LoadingDialogHelper.getInstance().dismissDialog();
				}

			});

		}

	}

	/** 绑定铃声标签最新的日程事件ID */
	public static void bindLatestCalendarEvent(final Context context,
			final TagMark tagMark) {

		// Takes the event with the highest _id, which the descending sort puts first, and stores
		// it as the tag's calendarId in cache and database.
		RequestManager.request(null, new RequestCallback<String>() {
			String calendarId = null;

			@Override
			public void run(String para) throws AbsException {
				Cursor cursor = null;
				try {
					ContentResolver cr = context.getContentResolver();
					cursor = cr.query(Uri.parse("content://com.android.calendar/events"),
							new String[] { "_id" }, null, null, "_id DESC");
					if (cursor != null && cursor.moveToFirst()) {
						calendarId = cursor.getString(0);
						PushLogger.log("CalendarHelper", "onChange: calendarId == " + calendarId);
					}

				} catch (Exception e) {
					// 查询失败时忽略
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				// A failed or empty query leaves calendarId null, so nothing is bound and success
				// keeps the activity open.
				if (calendarId != null) {
					// 修改该标签的事件ID
					// 缓存
					TagRingCacheItem.update(tagMark.tagId, calendarId);
					// 数据库
					TagRingDao dao = new TagRingDao(context, "");
					tagMark.calendarId = calendarId;
					dao.updateTag(tagMark);

				}

			}

			@Override
			public void success(String result) {
				// The activity is finished only when an event ID was found and bound.
				if (calendarId != null) {
					IntentHelper.finishActivity(context);
				}
			}

			@Override
			public void fail(String result, AbsException e) {
			}

		});
	}

	/** 获取执行某一事件的操作系统对应的pkgName和className [pkgName,className] */
	public static String[] resolveCalendarComponent(final Context context) {
		// Returns a {package, class} pair: the one cached in AppSettings when both parts are
		// non-empty, otherwise the result of OsInfo.findExportedActivity, which is cached only
		// when it has exactly two entries and is returned as is either way, possibly null.
		String[] componentNames = null;
		String calendarPkgName = AppSettings.getSystemCalendarPkgName();
		String calendarClassName = AppSettings.getSystemCalendarCreateClassName();
		PushLogger.log("CalendarHelper", "getCalendarPkgName==" + calendarPkgName);
		if (!TextUtils.isEmpty(calendarPkgName)
				&& !TextUtils.isEmpty(calendarClassName)) {
			componentNames = new String[] { calendarPkgName, calendarClassName };
		} else {
			componentNames = OsInfo.findExportedActivity(context,
					".calendar", "EditEvent");
			if (componentNames != null
					&& componentNames.length == 2) {
				PushLogger.log("CalendarHelper", "getPkgNameByParkStr pkgName=="
						+ componentNames[0]);
				PushLogger.log("CalendarHelper", "getPkgNameByParkStr className=="
						+ componentNames[1]);
				AppSettings.setSystemCalendarPkgName(componentNames[0]);
				AppSettings.setSystemCalendarCreateClassName(componentNames[1]);

			}
		}
		return componentNames;
	}

	public static void openCalendarView(final Context context) {

		try {

			Intent viewIntent = new Intent();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				long startMillis = System.currentTimeMillis();
				Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
				builder.appendPath("time");
				ContentUris.appendId(builder, startMillis);

				viewIntent.setAction(Intent.ACTION_VIEW);
				viewIntent.setData(builder.build());

			} else {
				// The second setComponent replaces the first, so on older versions the intent
				// targets LaunchActivity.
				viewIntent.setComponent(new ComponentName("com.android.calendar",
						"com.android.calendar.event.EditEventActivity"));
				viewIntent.setComponent(new ComponentName("com.android.calendar",
						"com.android.calendar.LaunchActivity"));
			}

			context.startActivity(viewIntent);

		} catch (Exception e) {
			LoadingDialogHelper.getInstance().showDialog(context,
					SystemUtils.getString2(R.string.please_waiting));
			RequestManager.request(null, new RequestCallback<String>() {
				String[] componentNames = null;

				@Override
				public void run(String para) throws AbsException {
					componentNames = resolveCalendarComponent(context);
				}

				@Override
				public void success(String result) {
					LoadingDialogHelper.getInstance().dismissDialog();

					Intent intent = new Intent();
					if (componentNames != null) {
						try {
							// Only the package from the lookup is used; the class is that package
							// plus ".LaunchActivity", e.g. com.android.calendar gives
							// com.android.calendar.LaunchActivity.
							intent.setComponent(new ComponentName(
									componentNames[0], componentNames[0]
											+ ".LaunchActivity"));
							if (context.getPackageManager().resolveActivity(intent,
									PackageManager.MATCH_DEFAULT_ONLY) != null) {
								context.startActivity(intent);
							}
						} catch (Exception e) {
							// As in openCalendarEditor, clearing the package name forces a fresh
							// lookup on the next call.
							AppSettings.setSystemCalendarPkgName(null);
						}
					}
				}

				@Override
				public void fail(String result, AbsException e) {
					LoadingDialogHelper.getInstance().dismissDialog();
				}

			});

		}

	}

	public static long addOneHour(long time) {
		// 3,600,000 ms fits in an int and is widened to long in the sum, so a time of 0 becomes
		// 3600000.
		int anHour = 60 * 60 * 1000; // 一个小时的毫秒值，用于加上时间
		return time + anHour;
	}

	/** 当前日历是否已到晚上20:30之后 */
	public static boolean isBeforeEveningCutoff(Calendar c) {
		// Returns true from 20:30 through 23:59 and false earlier in the day or for null: 20:29
		// has minute under 30 and hour under 21, so false, while 20:30 has minute 30 and hour 20,
		// so true.
		if (c == null)
			return false;
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		boolean isValid = true;
		if (minute >= 30) {
			if (hour < 20)
				isValid = false;
		} else {
			if (hour < 21)
				isValid = false;
		}
		return isValid;
	}

	public static long nextHalfHourSlot(Calendar calendar) {
		if (calendar == null)
			return -1;
		// Seconds and milliseconds are kept, and crossing midnight rolls the date: 22:40 adds four
		// hours to 02:40 the next day, then becomes 02:00.
		int minute = calendar.get(Calendar.MINUTE);
		if (minute >= 30) {
			// 增加四个小时
			calendar.add(Calendar.HOUR_OF_DAY, 4);
			// 更新分钟为整点，例如10:37 -> 14:00
			calendar.set(Calendar.MINUTE, 0);
		} else {
			calendar.add(Calendar.HOUR_OF_DAY, 3);
			// 例如10:27 -> 13:30
			calendar.set(Calendar.MINUTE, 30);
		}
		return calendar.getTimeInMillis();
	}

	public static long nextDayEightAm(Calendar calendar) {
		if (calendar == null)
			return -1;
		// 下一天
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// 时间设置为早上8:00
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 0);
		return calendar.getTimeInMillis();
	}

	// 获取下周一日期，时间早上8点
	public static long nextMondayEightAm(Calendar calendar) {
		if (calendar == null)
			return -1;
		// Moves to the coming Monday, or one week on when today is Monday, whatever the
		// calendar's week rules.
		int daysToMonday = (Calendar.MONDAY - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		// With MONDAY = 2, a Wednesday (4) gives (2 - 4 + 7) % 7 = 5 days, a Sunday (1) gives 1,
		// and a Monday gives 0, which becomes 7.
		calendar.add(Calendar.DAY_OF_MONTH, daysToMonday == 0 ? 7 : daysToMonday);
		// 时间设置为早上8:00
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 0);
		return calendar.getTimeInMillis();
	}

	/** 是否支持日历事件编辑 */
	public static boolean supportsCalendarProvider(Context context) {
		// True on API 14 and above, the level from which CalendarContract exists.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/** 是否有日历账户 */
	public static boolean hasCalendarAccount(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Uri.parse("content://com.android.calendar/calendars"), null,
					null, null, null);
			// Any row in the calendars table counts as an account; a null cursor or a failed query
			// gives false.
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			// 查询失败视为没有日历账户
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
}
