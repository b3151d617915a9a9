package com.galvonex.meeting.audio.ui.voiceMeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.ImTestSession;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.launcher.VoiceCallLauncher;
import com.galvonex.meeting.audio.launcher.VoiceMeetingLauncher;
import com.galvonex.meeting.audio.ui.inComingCall.InComingCallActivity;
import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AgoraVoiceActivityTest {

    @Before
    public void bindImService() {
        new CreateGroupTest().startLoggedOut();
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** The next screen started, skipping permission requests (intents with no component). */
    static Intent next(Activity activity) throws Exception {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aMeetingStartedFromAGroupChatIsStoredItsJoinIsRefusedAndTheHostEndsIt() throws Exception {
        StubServer server = StubServer.startFresh();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        Intent chatIntent = CreateGroupTest.createGroup(home, "u2", "u3");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // The chat's voice-meeting item: a menu, whose first choice calls the whole group.
        VoiceMeetingLauncher.startVoiceMeeting(chat, (ChatGroup) chatIntent.getSerializableExtra("header"), null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);

        Intent meeting = next(chat);
        assertEquals(AgoraVoiceActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals("meeting c1 started by u1 for u2,u3", server.lastLog("meeting c1 started"));

        // The screen joins the channel: the Agora stand-in accepts the login and refuses the join.
        AgoraVoiceActivity screen = Robolectric.buildActivity(AgoraVoiceActivity.class, meeting).setup().get();
        // (the screen names a meeting whose members have not come in yet a call)
        String failed = screen.getString(R.string.voicemeeting_join_xx_failed, screen.getString(R.string.voicetype_call));
        idleUntil(() -> shows(screen.getWindow().getDecorView(), failed));

        // The host closes the meeting for everyone; the stand-in stores it as ended.
        screen.findViewById(R.id.btn_right).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(shows(ask.getWindow().getDecorView(), screen.getString(R.string.voicemeeting_close_xx_tip, screen.getString(R.string.voicetype_call))));
        View ok = find(ask.getWindow().getDecorView(), screen.getString(R.string.btn_dialog_ok));
        assertNotNull(ok);
        ok.performClick();
        idleUntil(() -> server.lastLog("meeting c1 ended") != null);
        assertEquals("meeting c1 ended by u1", server.lastLog("meeting c1 ended"));
        assertTrue(screen.isFinishing());
    }

    /** The next screen the application starts of the class, skipping others (e.g. the home's). */
    static Intent nextOf(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                 i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Answers the off-Wi-Fi question with OK when it is asked. */
    static void confirmIfAsked(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        if (ask != null && ask.isShowing() && shows(ask.getWindow().getDecorView(), activity.getString(R.string.show_tip_wifi_create))) {
            find(ask.getWindow().getDecorView(), activity.getString(R.string.btn_dialog_ok)).performClick();
        }
    }

    @Test
    public void anInviteeIsCalledJoinsAndLeavesAndTheEndedMeetingShowsItsEndScreen() throws Exception {
        ImTestSession s = ImTestSession.login("13800000002", "bob123");
        shadowOf(s.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ImTestSession.waitFor(() -> s.server.lastLog("websocket open") != null, 20000);

        // Alice calls Bob: the stand-in tells Bob's IM link, and the incoming-call screen opens.
        s.requestAs("13800000001", "/openapi/client/v1/meeting/api/mobile/v2/start.json",
                "{\"inviteeIds\":[\"u2\"],\"title\":\"Weekly sync\",\"fromType\":\"0\",\"muteRing\":\"false\"}");
        Intent ringing = nextOf(InComingCallActivity.class);
        assertNotNull(s.server.lastLog("POST /openapi/client/v1/meeting/api/mobile/v2/channelList.json"));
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
    }
}
