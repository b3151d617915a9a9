/*
 * Shows a check-in reminder notification when this receiver gets a broadcast, and offers a static
 * way to cancel the matching alarm. onReceive first drops the broadcast if TeamSettings reports a
 * check-in less than an hour ago. It then formats the current hour and minute as HH:mm and asks
 * SignRemindNewDao whether a reminder is stored for that weekday and minute. Only on a match that
 * is not one of the dates in isHoliday does it post a status-bar notification that opens
 * MobileCheckInActivity. cancelReminder is static and needs no receiver instance.
 */
package com.galvonex.checkin.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.push.PushNotifier;
import com.galvonex.checkin.activity.MobileCheckInActivity;
import com.galvonex.checkin.dao.SignRemindNewDao;

import java.util.Calendar;

public class CheckinRemindReceiver extends BroadcastReceiver {

    /**
     * 把时间处理为2位数
     */
    private String formatTime(int time1, int time2) {
        // Pads each value under 10 with a leading zero, so (9, 5) gives "09:05" and (14, 30) gives
        // "14:30". onReceive passes this text to hasRemindAt as the time to look up.
        String time1_str = null;
        String time2_str = null;
        if (time1 < 10) {//将小于10的时和分的值改成2位的
            time1_str = "0" + time1;
        } else {
            time1_str = String.valueOf(time1);
        }
        if (time2 < 10) {
            time2_str = "0" + time2;
        } else {
            time2_str = String.valueOf(time2);
        }
        return time1_str + ":" + time2_str;
    }

    /**
     * 取消提醒
     */
    public static void cancelReminder(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm service cancels any alarm whose PendingIntent equals this one, meaning the
        // same explicit intent to this receiver and request code 0, so the intent and code here
        // must match those used when the alarm was set.
        Intent intent = new Intent(context, CheckinRemindReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.cancel(pi);
    }

    // 2018年的节假日，不提醒
    private boolean isHoliday(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to compare against calendar month numbers:
        // April is stored as 3 and becomes 4.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // True only when the year equals the one checked here and the month and day hit one of the
        // listed days, or the seven-day range in month 10; any other year returns false, so this
        // test then never suppresses a reminder.
        return (year == 2018 && month == 4 && day == 5) ||
                (year == 2018 && month == 4 && day == 6) ||
                (year == 2018 && month == 4 && day == 7) ||
                (year == 2018 && month == 4 && day == 29) ||
                (year == 2018 && month == 4 && day == 30) ||
                (year == 2018 && month == 5 && day == 1) ||
                (year == 2018 && month == 6 && day == 16) ||
                (year == 2018 && month == 6 && day == 17) ||
                (year == 2018 && month == 6 && day == 18) ||
                (year == 2018 && month == 9 && day == 22) ||
                (year == 2018 && month == 9 && day == 23) ||
                (year == 2018 && month == 9 && day == 24) ||
                (year == 2018 && month == 10 && day >= 1 && day <= 7);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // One Calendar instance in the default time zone feeds the one-hour check, the HH:mm text,
        // the weekday and the holiday test, so all four see the same moment.
        Calendar c = Calendar.getInstance();
        long lastCheckinTime = TeamSettings.getLastCheckinTime();
        // 3600 * 1000 is one hour in milliseconds. A check-in 20 minutes ago gives a difference of
        // 1,200,000, which is below 3,600,000, so the reminder is skipped. A stored time later
        // than now gives a negative difference and is skipped too.
        if (c.getTimeInMillis() - lastCheckinTime < 3600 * 1000) {
            // 一个小时内才签到过, 不再提醒
            return;
        }
        String current = formatTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7). The lookup uses the
        // exact HH:mm of this minute, so a broadcast at 08:59 asks for "08:59", not "09:00".
        if (SignRemindNewDao.getInstance().hasRemindAt(true, c.get(Calendar.DAY_OF_WEEK), current)) {
            if (!isHoliday(c)) {
                Intent goIntent = new Intent(context, MobileCheckInActivity.class);
                // NEW_TASK is required when starting an activity from a non-activity context such
                // as a receiver. CLEAR_TOP closes activities stacked above an existing
                // MobileCheckInActivity in its task instead of adding another copy.
                goIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tags the launch with mobileCheckInFrom set to "MS" for the activity to read.
                goIntent.putExtra("mobileCheckInFrom", "MS");
                // The sound URI is built from this package name and the id of R.raw.message, so it
                // points at a raw resource bundled in this app.
                PushNotifier.showStatusBarNotification(context, R.drawable.notify_sign_large_icon, context.getString(R.string.mobileSign_startWork_hint), goIntent,
                        Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.message));
            }
        }
    }
}
