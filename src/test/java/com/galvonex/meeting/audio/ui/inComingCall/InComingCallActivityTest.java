package com.galvonex.meeting.audio.ui.inComingCall;

import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.confirmIfAsked;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.find;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.idleUntil;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.nextOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvonex.im.ImTestSession;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.launcher.VoiceCallLauncher;
import com.galvonex.meeting.audio.ui.voiceMeeting.AgoraEndActivity;
import com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivity;
import com.hqy.yzj.R;
import com.melvenix.android.util.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InComingCallActivityTest {

    @Test
    public void anInviteeIsCalledJoinsAndLeavesAndTheEndedMeetingShowsItsEndScreen() throws Exception {
        ImTestSession s = ImTestSession.login("13800000002", "bob123");
        shadowOf(s.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ImTestSession.waitFor(() -> s.server.lastLog("websocket open") != null, 30000);

        // Alice calls Bob: the stand-in tells Bob's IM link, and the incoming-call screen opens.
        s.requestAs("13800000001", "/openapi/client/v1/meeting/api/mobile/v2/start.json",
                "{\"inviteeIds\":[\"u2\"],\"title\":\"Weekly sync\",\"fromType\":\"0\",\"muteRing\":\"false\"}");
        Intent ringing = nextOf(InComingCallActivity.class);
        ImTestSession.waitFor(() -> s.server.lastLog("POST /openapi/client/v1/meeting/api/mobile/v2/channelList.json") != null, 30000);
        InComingCallActivity call = Robolectric.buildActivity(InComingCallActivity.class, ringing).setup().get();

        // Accepting joins the meeting on the stand-in and opens it.
        call.findViewById(R.id.incomingcall_acc).performClick();
        confirmIfAsked(call);
        Intent meeting = nextOf(AgoraVoiceActivity.class);
        assertEquals("meeting c1 joined by u2", s.server.lastLog("meeting c1 joined"));
        assertTrue(call.isFinishing());

        // Bob leaves; the meeting goes on for Alice.
        AgoraVoiceActivity screen = Robolectric.buildActivity(AgoraVoiceActivity.class, meeting).setup().get();
        screen.findViewById(R.id.btn_right).performClick();
        View leave = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.voicemeeting_leave));
        leave.performClick();
        idleUntil(() -> s.server.lastLog("meeting c1 quit") != null);
        assertEquals("meeting c1 quit by u2", s.server.lastLog("meeting c1 quit"));

        // Once Alice has ended it, Bob's link to the meeting opens its end screen.
        s.requestAs("13800000001", "/openapi/client/v1/meeting/api/mobile/v2/end.json", "{\"channelId\":\"c1\"}");
        VoiceCallLauncher.enterMeeting(s.start, "c1");
        Intent end = nextOf(AgoraEndActivity.class);
        XVoiceGroup ended = (XVoiceGroup) end.getSerializableExtra("xcallgroup");
        assertEquals(0, ended.status);
        AgoraEndActivity endScreen = Robolectric.buildActivity(AgoraEndActivity.class, end).setup().get();
        assertEquals("Weekly sync", ((TextView) endScreen.findViewById(R.id.act_voice_end_title_tv)).getText().toString());
        // Bob's contacts were never loaded here: the end screen asks for its creator by external
        // id, and the stand-in's answer names her.
        TextView creator = endScreen.findViewById(R.id.act_voice_end_creator_name_tv);
        idleUntil(() -> "Alice Chen".contentEquals(creator.getText()));
        assertNotNull(s.server.lastLog("POST /openaccess/extcontact/getextpersonsbyextids"));
    }

    @Test
    public void theIncomingScreenNamesTheCallerFromTheContactsTheLoginLoaded() throws Exception {
        ImTestSession s = ImTestSession.login("13800000002", "bob123");
        ImTestSession.waitFor(() -> s.server.lastLog("websocket open") != null, 30000);
        // After a login the login screen loads the company's contacts before it opens home.
        boolean[] loaded = new boolean[1];
        IntentHelper.loadCompanyState(s.start, null, () -> loaded[0] = true, false, false);
        ImTestSession.waitFor(() -> loaded[0], 30000);

        // The app rings once per channel id and the stand-in numbers meetings from c1 after each
        // reset: Carol's meeting with David takes c1, and Alice calls Bob to c2.
        s.requestAs("13800000003", "/openapi/client/v1/meeting/api/mobile/v2/start.json",
                "{\"inviteeIds\":[\"u4\"],\"title\":\"Design review\",\"fromType\":\"0\",\"muteRing\":\"false\"}");
        s.requestAs("13800000001", "/openapi/client/v1/meeting/api/mobile/v2/start.json",
                "{\"inviteeIds\":[\"u2\"],\"title\":\"Weekly sync\",\"fromType\":\"0\",\"muteRing\":\"false\"}");
        InComingCallActivity call = Robolectric.buildActivity(InComingCallActivity.class, nextOf(InComingCallActivity.class)).setup().get();
        TextView creator = call.findViewById(R.id.incomingcall_creatorTv);
        idleUntil(() -> creator.getText().length() > 0);
        assertEquals("Alice Chen invites you to a voice meeting", creator.getText().toString());
        assertEquals(call.getString(R.string.call_from_xx, "Weekly sync"), ((TextView) call.findViewById(R.id.incomingcall_fromTv)).getText().toString());

        // Refusing only closes the screen.
        call.findViewById(R.id.incomingcall_dec).performClick();
        assertTrue(call.isFinishing());
    }
}
