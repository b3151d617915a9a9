package com.galvonex.meeting.video.ui.videoLive;

import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.confirmIfAsked;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.find;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.idleUntil;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.nextOf;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.panelItem;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.im.chat.ui.ChatActivity;
import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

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
        confirmIfAsked(chat);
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
}
