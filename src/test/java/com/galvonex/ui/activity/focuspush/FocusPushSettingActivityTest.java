package com.galvonex.ui.activity.focuspush;

import static com.galvonex.checkin.CheckinTestSupport.login;
import static com.galvonex.checkin.CheckinTestSupport.startApp;
import static com.galvonex.checkin.CheckinTestSupport.text;
import static com.galvonex.checkin.CheckinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvonex.ui.activity.focuspush.detail.FocusPushDetailActivity;
import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FocusPushSettingActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        startApp();
        server = StubServer.get();
        login("13800000002", "bob123");
    }

    /** Lays the option list out and clicks the option at the position. */
    private static void pick(FocusPushDetailActivity detail, int position) {
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.rv_select_workdays);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_cfg_opt).performClick();
    }

    @Test
    public void workDaysAndMeetingDurationAreStoredAndShownAgain() throws Exception {
        FocusPushSettingActivity setting = Robolectric.buildActivity(FocusPushSettingActivity.class).setup().get();

        // Work days: Monday to Friday are set at first; Friday is dropped and Saturday taken.
        setting.findViewById(R.id.ll_work_day_right).performClick();
        Intent daysIntent = shadowOf(setting).getNextStartedActivityForResult().intent;
        final FocusPushDetailActivity days = Robolectric.buildActivity(FocusPushDetailActivity.class, daysIntent).setup().get();
        pick(days, 4);
        pick(days, 5);
        days.findViewById(R.id.btn_right).performClick();
        waitFor(days::isFinishing);
        assertTrue(days.isFinishing());
        assertEquals("focus u2 working_day = 1,2,3,4,6|", server.lastLog("focus u2 working_day"));
        shadowOf(setting).receiveResult(daysIntent, Activity.RESULT_OK, shadowOf(days).getResultIntent());
        final String weekdays = text(setting, R.id.tv_work_day_set);
        assertEquals("Mon Tue Wed Thu Sat", weekdays);

        // Meeting duration: picking one saves it at once.
        setting = Robolectric.buildActivity(FocusPushSettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_meeting_right).performClick();
        Intent meetingIntent = shadowOf(setting).getNextStartedActivityForResult().intent;
        final FocusPushDetailActivity meeting = Robolectric.buildActivity(FocusPushDetailActivity.class, meetingIntent).setup().get();
        pick(meeting, 1);
        waitFor(meeting::isFinishing);
        assertEquals("focus u2 meeting_duration = 2", server.lastLog("focus u2 meeting_duration"));
        shadowOf(setting).receiveResult(meetingIntent, Activity.RESULT_OK, shadowOf(meeting).getResultIntent());
        final String duration = text(setting, R.id.tv_meeting_duration_set);
        assertEquals("2 h", duration);

        // Opened again, the screen reads both back from the stand-in.
        final FocusPushSettingActivity again = Robolectric.buildActivity(FocusPushSettingActivity.class).setup().get();
        waitFor(() -> weekdays.equals(text(again, R.id.tv_work_day_set)) && duration.equals(text(again, R.id.tv_meeting_duration_set)));
        assertEquals(weekdays, text(again, R.id.tv_work_day_set));
        assertEquals(duration, text(again, R.id.tv_meeting_duration_set));
    }
}
