package com.galvonex.checkin.activity;

import static com.galvonex.checkin.CheckinTestSupport.forgetLocationHelper;
import static com.galvonex.checkin.CheckinTestSupport.login;
import static com.galvonex.checkin.CheckinTestSupport.startApp;
import static com.galvonex.checkin.CheckinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvonex.checkin.dao.SignRemindNewDao;
import com.galvonex.checkin.receiver.CheckinRemindReceiver;
import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** Sign reminders: stored on the stand-in, read back, scheduled with the AlarmManager, and fired. */
@RunWith(RobolectricTestRunner.class)
public class MobileSignReminderActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = startApp();
        login("13800000002", "bob123");
        // The app's prefs store is static and outlives a test's application: each test starts as
        // the first visit of a fresh install, which makes the default reminders.
        AppSettings.setCreateSignReminder(true, SessionConfig.getNetwork());
    }

    @After
    public void tearDown() throws Exception {
        forgetLocationHelper();
    }

    private static List<String> rows(MobileSignReminderActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list_signremind);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_remindtime)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_weekmark)).getText());
        }
        return rows;
    }

    /** Adds a reminder at the time through the picker, then the repeat editor toggles the rows. */
    private MobileSignRepeatActivity addReminder(MobileSignReminderActivity activity, int hour, int minute) {
        activity.findViewById(R.id.tv_addRemindInfo).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent repeat = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MobileSignRepeatActivity.class.getName(), repeat.getComponent().getClassName());
        return Robolectric.buildActivity(MobileSignRepeatActivity.class, repeat).setup().get();
    }

    @Test
    public void aReminderIsStoredScheduledAndFiresItsNotice() throws Exception {
        final StubServer server = StubServer.get();
        final MobileSignReminderActivity activity = Robolectric.buildActivity(MobileSignReminderActivity.class).setup().get();
        // The first visit makes the two default reminders, switched off, on the stand-in.
        waitFor(() -> server.lastLog("remind add r2") != null);
        List<String> defaults = new ArrayList<>();
        defaults.add(server.lastLog("remind add r1").substring("remind add r1 ".length()));
        defaults.add(server.lastLog("remind add r2").substring("remind add r2 ".length()));
        java.util.Collections.sort(defaults);
        assertEquals("[u2 08:30 off 62, u2 17:30 off 62]", defaults.toString());
        String workDays = activity.getString(R.string.checkin_remind_working_day);

        // A reminder for this minute, every day: Saturday and Sunday are added to the work days.
        Calendar now = Calendar.getInstance();
        MobileSignRepeatActivity repeat = addReminder(activity, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        repeat.findViewById(R.id.saturday_layout).performClick();
        repeat.findViewById(R.id.sunday_layout).performClick();
        repeat.findViewById(R.id.btn_right).performClick();
        shadowOf(activity).receiveResult(repeat.getIntent(), shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        String time = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        waitFor(() -> server.lastLog("remind add r3") != null);
        assertEquals("remind add r3 u2 " + time + " on 127", server.lastLog("remind add r3"));

        // A reminder is on: the alarm wakes the receiver every minute from the next whole minute.
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(60 * 1000, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() - 1000);
        assertTrue(alarm.getTriggerAtMs() % (60 * 1000) < 1000);
        assertEquals(CheckinRemindReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Read back: a new visit lists the stand-in's reminders, earliest first.
        MobileSignReminderActivity again = Robolectric.buildActivity(MobileSignReminderActivity.class).setup().get();
        waitFor(() -> rows(again).size() == 3);
        List<String> rows = rows(again);
        int mine = time.compareTo("08:30") < 0 ? 0 : time.compareTo("17:30") < 0 ? 1 : 2;
        assertEquals(time + " " + activity.getString(R.string.checkin_remind_every_day), rows.get(mine));
        assertEquals("08:30 " + workDays, rows.get(mine == 0 ? 1 : 0));

        // The alarm goes off in the reminder's minute (set again to this minute through its row,
        // should the clock have turned): the notice opens the check-in.
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ListView list = (ListView) again.findViewById(R.id.list_signremind);
        for (int tries = 0; tries < 3 && shadowOf(notices).getAllNotifications().isEmpty(); tries++) {
            final Calendar due = Calendar.getInstance();
            final String dueTime = String.format("%02d:%02d", due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
            if (!dueTime.equals(time)) {
                int row = rows(again).indexOf(time + " " + activity.getString(R.string.checkin_remind_every_day));
                list.getAdapter().getView(row, null, list).findViewById(R.id.signreminer_top).performClick();
                TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
                picker.updateTime(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitFor(() -> SignRemindNewDao.getInstance().hasRemindAt(true, due.get(Calendar.DAY_OF_WEEK), dueTime));
                assertEquals("remind update r3 u2 " + dueTime + " on 127", server.lastLog("remind update r3"));
                time = dueTime;
            }
            alarm.operation.send();
            waitFor(() -> !shadowOf(notices).getAllNotifications().isEmpty());
        }
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.mobileSign_startWork_hint),
                String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MobileCheckInActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void theRepeatEditorShowsTheStoredDays() throws Exception {
        final StubServer server = StubServer.get();
        MobileSignReminderActivity activity = Robolectric.buildActivity(MobileSignReminderActivity.class).setup().get();
        waitFor(() -> server.lastLog("remind add r2") != null);
        // 09:15 on the work days but Friday, and on Saturday: 2+4+8+16+64.
        MobileSignRepeatActivity repeat = addReminder(activity, 9, 15);
        repeat.findViewById(R.id.friday_layout).performClick();
        repeat.findViewById(R.id.saturday_layout).performClick();
        repeat.findViewById(R.id.btn_right).performClick();
        shadowOf(activity).receiveResult(repeat.getIntent(), shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        waitFor(() -> server.lastLog("remind add r3") != null);
        assertEquals("remind add r3 u2 09:15 on 94", server.lastLog("remind add r3"));

        // Read back and opened again: the editor checks the same days, so saving keeps them.
        final MobileSignReminderActivity again = Robolectric.buildActivity(MobileSignReminderActivity.class).setup().get();
        waitFor(() -> rows(again).size() == 3);
        ListView list = (ListView) again.findViewById(R.id.list_signremind);
        list.getAdapter().getView(1, null, list).findViewById(R.id.signreminer_bottom).performClick();
        Intent edit = shadowOf(again).getNextStartedActivityForResult().intent;
        MobileSignRepeatActivity editor = Robolectric.buildActivity(MobileSignRepeatActivity.class, edit).setup().get();
        editor.findViewById(R.id.btn_right).performClick();
        shadowOf(again).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> server.lastLog("remind update r3") != null);
        assertEquals("remind update r3 u2 09:15 on 94", server.lastLog("remind update r3"));
    }
}
