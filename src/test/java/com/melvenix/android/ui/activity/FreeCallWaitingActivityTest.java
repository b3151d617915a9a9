package com.melvenix.android.ui.activity;

import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.idleUntil;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.next;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvonex.contact.personselected.CreateGroupTest;
import com.hqy.yzj.R;
import com.melvenix.android.util.SchemeRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FreeCallWaitingActivityTest {

    @Before
    public void bindImService() {
        new CreateGroupTest().startLoggedOut();
    }

    @Test
    public void aFreeCallLinkPlacesASmartCallFromTheCompanysLandline() throws Exception {
        StubServer server = StubServer.startFresh();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");

        // A call link (as a message or a light app hands it on): the waiting screen asks for the
        // company's call account, which has minutes left, so a smart call is placed.
        SchemeRouter.routeUri(home, "cloudhub://freecall?phone=13800000002&receiverid=u2", null, null);
        Intent intent = next(home);
        assertEquals(FreeCallWaitingActivity.class.getName(), intent.getComponent().getClassName());
        FreeCallWaitingActivity screen = Robolectric.buildActivity(FreeCallWaitingActivity.class, intent).setup().get();
        idleUntil(() -> server.lastLog("smart call by") != null);
        assertEquals("smart call by u1 to 13800000002 (u2) from 02160000000", server.lastLog("smart call by"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.smart_call_tip_ll).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_call_failed).getVisibility());
        assertEquals("Northwind Trading", ((TextView) screen.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void aCompanyWithNoCallMinutesLeftShowsTheArrearsDialogAndPlacesNoCall() throws Exception {
        StubServer server = StubServer.startFresh();
        CreateGroupTest.logIn("13800000001", "alice123");
        // Northwind Labs' call account has no minutes left.
        Activity home = MyCompanyTest.switchTo("Northwind Labs");

        SchemeRouter.routeUri(home, "cloudhub://freecall?phone=13800000002&receiverid=u2", null, null);
        Intent intent = next(home);
        assertEquals(FreeCallWaitingActivity.class.getName(), intent.getComponent().getClassName());
        FreeCallWaitingActivity screen = Robolectric.buildActivity(FreeCallWaitingActivity.class, intent).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(dialog, screen.getString(R.string.smart_call_owe_tips)));
        assertNull(server.lastLog("smart call by"));
        assertNotNull(server.lastLog("POST /openapi/client/v1/smartcall/app/callInfo"));

        // The app logs in to the company last used: Alice goes back to her first one.
        MyCompanyTest.switchTo("Northwind Trading");
    }
}
