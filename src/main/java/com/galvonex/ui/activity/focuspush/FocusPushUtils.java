package com.galvonex.ui.activity.focuspush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.PrefsStore;
import com.melvenix.android.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local state of the do-not-disturb (focus) mode: the duty state with its end time, the
 * "working_day" value (work days and work time, "1,2,3,4,5|18:00") and the "meeting_duration"
 * value (option index 1 to 3).
 */
public class FocusPushUtils {

    public static final String ACTION_DND_CHANGED = "com.hqy.yzj.action.FOCUS_PUSH_CHANGED";
    public static final String STATE_NONE = "none";
    public static final String STATE_MEETING = "meeting";
    public static final String STATE_OFF_WORK = "offwork";

    private static final String SEPARATOR = "|";
    private static final String KEY_STATE = "focus_push_state";
    private static final String KEY_REMIND_TIME = "focus_push_remind_time";
    private static final String KEY_WORKING_DAY = "focus_push_working_day";
    private static final String KEY_MEETING_DURATION = "focus_push_meeting_duration";

    private static PrefsStore prefs() {
        return new PrefsStore("focus_push");
    }

    public static boolean isActiveState(String state) {
        return !TextUtils.isEmpty(state) && !STATE_NONE.equals(state);
    }

    public static void saveState(String state) {
        prefs().putString(KEY_STATE, state);
    }

    public static void saveRemindTip(long time) {
        prefs().putLongValue(KEY_REMIND_TIME, time);
    }

    public static void resetState() {
        PrefsStore store = prefs();
        store.putString(KEY_STATE, STATE_NONE);
        store.putLongValue(KEY_REMIND_TIME, 0);
    }

    public static boolean isMeetingState() {
        return STATE_MEETING.equals(prefs().getString(KEY_STATE));
    }

    public static boolean isOffWorkState() {
        return STATE_OFF_WORK.equals(prefs().getString(KEY_STATE));
    }

    /**
     * End of the current focus period as HH:mm.
     */
    public static String getRemindTime() {
        long time = prefs().getLongValue(KEY_REMIND_TIME, 0);
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static void broadcastDndChange(boolean isOpen) {
        Context context = SystemUtils.getContext();
        Intent intent = new Intent(ACTION_DND_CHANGED);
        intent.setPackage(context.getPackageName());
        intent.putExtra("isOpen", isOpen);
        context.sendBroadcast(intent);
    }

    /**
     * Stores the "meeting_duration" value.
     */
    public static void saveTimestamp(String value) {
        prefs().putString(KEY_MEETING_DURATION, value);
    }

    /**
     * Stores the "working_day" value.
     */
    public static void saveCountdown(String value) {
        prefs().putString(KEY_WORKING_DAY, value);
    }

    public static String getStatusPair() {
        return prefs().getStringValue(KEY_WORKING_DAY, "");
    }

    public static String getMeetingDurationValue() {
        return prefs().getStringValue(KEY_MEETING_DURATION, "1");
    }

    public static String firstSegment(String pair) {
        return segment(pair, 0);
    }

    public static String secondSegment(String pair) {
        return segment(pair, 1);
    }

    private static String segment(String pair, int index) {
        if (TextUtils.isEmpty(pair)) {
            return "";
        }
        String[] parts = pair.split("\\" + SEPARATOR, -1);
        return parts.length > index ? parts[index] : "";
    }

    /**
     * Replaces the time segment (isTime) or the work-day segment of the stored "working_day"
     * value and returns the new value.
     */
    public static String replaceTimeSegment(boolean isTime, String segment) {
        String pair = getStatusPair();
        String days = isTime ? firstSegment(pair) : segment;
        String time = isTime ? segment : secondSegment(pair);
        return days + SEPARATOR + time;
    }

    public static String formatHourMinute(int hourOfDay, int minute) {
        return String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
    }

    /**
     * Name of a work day, 1 (Monday) to 7 (Sunday).
     */
    public static String weekdayName(int day) {
        String[] names = SystemUtils.getContext().getResources().getStringArray(R.array.focus_push_weekdays);
        int rank = normalizeWeekday(day);
        return rank >= 0 && rank < names.length ? names[rank] : String.valueOf(day);
    }

    /**
     * Position of a work day in the week, Monday first.
     */
    public static int normalizeWeekday(int day) {
        return day - 1;
    }

    /**
     * "1,3" becomes "Mon Wed".
     */
    public static String joinWeekdays(String workDays) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(workDays)) {
            for (String day : workDays.split(",")) {
                try {
                    String name = weekdayName(Integer.parseInt(day.trim()));
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(name);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Text of a meeting-duration option index ("1" to "3" hours).
     */
    public static String getDurationTip(String index) {
        if (TextUtils.isEmpty(index)) {
            return "";
        }
        return SystemUtils.getContext().getString(R.string.focus_push_duration_hours, index);
    }
}
