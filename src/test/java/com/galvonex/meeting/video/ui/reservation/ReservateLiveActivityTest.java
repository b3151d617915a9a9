package com.galvonex.meeting.video.ui.reservation;

import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.idleUntil;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.meeting.video.bean.XVideoReservationWrap;
import com.galvonex.meeting.video.control.ReservationApi;
import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReservateLiveActivityTest {

    @Before
    public void bindImService() {
        new CreateGroupTest().startLoggedOut();
    }

    @Test
    public void aReservationWithATimeIsStoredSharedListedAndOpened() throws Exception {
        StubServer server = StubServer.startFresh();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");

        // My reservations: none yet; the add button opens the form.
        ActivityController<ReservationListActivity> list = Robolectric.buildActivity(ReservationListActivity.class,
                new Intent(home, ReservationListActivity.class)).setup();
        RecyclerView rows = list.get().findViewById(R.id.live_reservation_rv);
        idleUntil(() -> server.lastLog("POST /openapi/client/v1/livestream/api/reservation/createdByMe") != null);
        assertEquals(0, rows.getAdapter().getItemCount());
        list.get().findViewById(R.id.live_reservation_addTv).performClick();
        ReservateLiveActivity form = Robolectric.buildActivity(ReservateLiveActivity.class, next(list.get())).setup().get();

        // The form starts an hour from now; the reservation is stored and offered for sharing.
        ((EditText) form.findViewById(R.id.reservation_create_title_edt)).setText("Product launch");
        ((EditText) form.findViewById(R.id.reservation_create_add_description_edt)).setText("Q1 roadmap");
        String when = ((TextView) form.findViewById(R.id.reservation_create_start_time_select)).getText().toString();
        form.findViewById(R.id.reservation_create_next_tv).performClick();
        Intent share = next(form);
        String stored = server.lastLog("reservation r1 by u1: Product launch at ");
        long start = Long.parseLong(stored.substring(stored.lastIndexOf(' ') + 1));
        assertTrue(start > System.currentTimeMillis() + 50 * 60 * 1000L);
        assertTrue(share.getComponent().getClassName().endsWith("ForwardingSelectActivity"));

        // Back on the list, it is there; opening it shows it.
        list.pause().resume();
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        // Opening it (the list's row and the shared card's link read it with the same request):
        XVideoReservationWrap[] read = new XVideoReservationWrap[1];
        new ReservationApi().getReservation("r1", (ok, result, error) -> read[0] = result);
        idleUntil(() -> read[0] != null);
        XVideoReservationWrap wrap = read[0];
        Intent check = new Intent(list.get(), ReservateLiveActivity.class).putExtra("xvideoReservation", wrap);
        assertEquals("Q1 roadmap", wrap.getDescription());
        ReservateLiveActivity shown = Robolectric.buildActivity(ReservateLiveActivity.class, check).setup().get();
        assertEquals("Product launch", ((TextView) shown.findViewById(R.id.reservation_check_title_tv)).getText().toString());
        assertEquals(when, ((TextView) shown.findViewById(R.id.reservation_check_datetime_tv)).getText().toString());
    }
}
