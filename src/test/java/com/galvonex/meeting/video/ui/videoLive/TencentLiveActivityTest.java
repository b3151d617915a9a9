package com.galvonex.meeting.video.ui.videoLive;

import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.confirmIfAsked;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.find;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.idleUntil;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.nextOf;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.panelItem;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.meeting.video.call.LiveStarter;
import com.galvonex.meeting.video.ui.inComingLive.InComingLiveActivity;
import com.hqy.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.push.MelvenixPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TencentLiveActivityTest {

    @Before
    public void bindImService() {
        new CreateGroupTest().startLoggedOut();
    }

    @Test
    public void aLiveStartedFromAGroupChatIsStoredAndTheLiveSdksRefusalEndsIt() throws Exception {
        StubServer server = StubServer.startFresh();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        Intent chatIntent = CreateGroupTest.createGroup(home, "u2", "u3");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        // The panel's live item: a menu, whose first choice calls the whole group.
        panelItem(chat, "Live").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // (the group's members load off the main thread before the off-Wi-Fi question is asked)
        idleUntil(() -> {
            confirmIfAsked(chat);
            return server.lastLog("live room v100001 established") != null;
        });
        Intent live = nextOf(TencentLiveActivity.class);
        String established = server.lastLog("live room v100001 established");
        assertEquals("live room v100001 established by u1 for u2,u3", established.substring(0, established.indexOf(':')));

        // The screen logs in to the live SDK, whose stand-in refuses; after its retries the
        // screen says it could not start, and cancelling leaves the room on the stand-in.
        TencentLiveActivity screen = Robolectric.buildActivity(TencentLiveActivity.class, live).setup().get();
        String failed = screen.getString(R.string.live_init_failed);
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), failed);
        });
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.btn_dialog_cancel)).performClick();
        idleUntil(() -> server.lastLog("live room v100001 quit") != null);
        assertEquals("live room v100001 quit by u1", server.lastLog("live room v100001 quit"));
    }

    @Test
    public void aCreatorsScreenRestoredFromCleanModeKeepsTheGuestMemberEntryHidden() throws Exception {
        StubServer server = StubServer.startFresh();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // (started from home, not from a group chat: a chat left open would take the next test's
        // panel tap)
        LiveStarter.startLiveWithUsers(home, "Launch rehearsal", new ArrayList<>(Arrays.asList("u2", "u3")));
        idleUntil(() -> {
            confirmIfAsked(home);
            return server.lastLog("live room v100001 established") != null;
        });
        TencentLiveActivity screen = Robolectric.buildActivity(TencentLiveActivity.class, nextOf(TencentLiveActivity.class)).setup().get();

        // The creator uses the clean-screen button until the screen is restored (the button offers
        // clean-screen again): the guests' member entry, which the creator's top bar replaces with
        // its own, stays hidden.
        View clean = screen.findViewById(R.id.xt_live_lbf_clean);
        clean.performClick();
        if (!shows(clean, screen.getString(R.string.live_clean_screen))) {
            clean.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.live_guest_member_ll).getVisibility());

        // (the live SDK's refusal is cancelled, which leaves the room, so the next test starts
        // with none open)
        String failed = screen.getString(R.string.live_init_failed);
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), failed);
        });
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.btn_dialog_cancel)).performClick();
        idleUntil(() -> server.lastLog("live room v100001 quit") != null);
    }

    @Test
    public void anInviteesMessageListShowsTheOpenLiveInItsMeetingBar() throws Exception {
        ImTestSession s = ImTestSession.login("13800000002", "bob123");
        ImTestSession.waitFor(() -> s.server.lastLog("websocket open") != null, 30000);
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();

        // Alice starts a live for Bob: the stand-in tells Bob's IM link, and his message list's
        // meeting bar reads his open rooms and shows hers.
        s.requestAs("13800000001", "/openapi/client/v1/livestream/api/room/establish.json",
                "{\"inviteeIds\":[\"u2\"],\"title\":\"Launch rehearsal\",\"fromType\":\"1\",\"muteRing\":\"false\"}");
        idleUntil(() -> {
            View bar = home.findViewById(R.id.av_room_list_banner_root);
            return bar != null && bar.getVisibility() == View.VISIBLE;
        });
        assertNotNull(s.server.lastLog("POST /openapi/client/v1/livestream/api/user/rooms/related"));
        View bar = home.findViewById(R.id.av_room_list_banner_root);
        assertEquals(home.getString(R.string.meeting_type_video), ((TextView) bar.findViewById(R.id.av_type_tv)).getText().toString());
        // (the host's name comes from the contact cache, which may not hold Alice yet)
        String text = ((TextView) bar.findViewById(R.id.room_list_notify_content)).getText().toString();
        assertTrue(text, text.startsWith(home.getString(R.string.live_xx_is_invite, "").trim()));
    }

    @Test
    public void anInviteeRefusesThenJoinsFromTheIncomingScreenAndTheLiveSdkRefusesHim() throws Exception {
        ImTestSession s = ImTestSession.login("13800000002", "bob123");
        s.requestAs("13800000001", "/openapi/client/v1/livestream/api/room/establish.json",
                "{\"inviteeIds\":[\"u2\"],\"title\":\"Launch rehearsal\",\"fromType\":\"1\",\"muteRing\":\"false\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        // The live call's push (mode 5) reaches the app while it is not in front: home opens,
        // reads the room and rings with the incoming-live screen.
        MelvenixPushManager.getMessage(s.app, "m1", "{\"mode\":5,\"yzjRoomId\":\"v100001\"}");
        Robolectric.buildActivity(HomeMainFragmentActivity.class, nextOf(HomeMainFragmentActivity.class)).setup();
        Intent incoming = nextOf(InComingLiveActivity.class);

        // Refusing only closes the screen; the room keeps Bob as an invitee.
        InComingLiveActivity refused = Robolectric.buildActivity(InComingLiveActivity.class, incoming).setup().get();
        refused.findViewById(R.id.incomingcall_dec).performClick();
        assertTrue(refused.isFinishing());

        // Accepting joins the room on the stand-in and opens the live, whose SDK login is refused.
        InComingLiveActivity ringing = Robolectric.buildActivity(InComingLiveActivity.class, incoming).setup().get();
        ringing.findViewById(R.id.incomingcall_acc).performClick();
        idleUntil(() -> {
            confirmIfAsked(ringing);
            return s.server.lastLog("live room v100001 joined") != null;
        });
        assertEquals("live room v100001 joined by u2", s.server.lastLog("live room v100001 joined"));
        ActivityController<TencentLiveActivity> live = Robolectric.buildActivity(TencentLiveActivity.class, nextOf(TencentLiveActivity.class)).setup();
        TencentLiveActivity screen = live.get();
        String failed = screen.getString(R.string.live_init_failed);
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), failed);
        });
        // A guest's cancel only closes the screen, whose teardown leaves the room.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.btn_dialog_cancel)).performClick();
        assertTrue(screen.isFinishing());
        live.pause().stop().destroy();
        idleUntil(() -> s.server.lastLog("live room v100001 quit") != null);
        assertEquals("live room v100001 quit by u2", s.server.lastLog("live room v100001 quit"));
    }
}
