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
import android.widget.ListView;
import android.widget.TextView;

import com.galvonex.contact.personselected.CreateGroupTest;
import com.dornemex.eas.eclite.cache.Cache;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.chat.info.ChatParams;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.audio.launcher.VoiceMeetingLauncher;
import com.galvonex.meeting.audio.ui.remindCall.VoiceRemindActivity;
import com.galvonex.utils.AppListManager;
import com.hqy.yzj.R;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.SelectedPersonStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AgoraVoiceActivityTest {

    @Before
    public void bindImService() {
        new CreateGroupTest().startLoggedOut();
    }

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** The next screen started, skipping permission requests (intents with no component). */
    public static Intent next(Activity activity) throws Exception {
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

    public static boolean shows(View view, String text) {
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

    static int count(StubServer server, String prefix) {
        int n = 0;
        synchronized (server.log) {
            for (String line : server.log) {
                n += line.startsWith(prefix) ? 1 : 0;
            }
        }
        return n;
    }

    public static View find(View view, String text) {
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

        // The chat's panel holds the company's group apps (the stand-in's "groupApps"); its
        // voice-meeting item opens a menu, whose first choice calls the whole group.
        panelItem(chat, "Voice meeting").performClick();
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

        // The host invites one more member (the more bar's invite button): the person picker hands
        // David back, and the stand-in adds him to the running meeting and rings him.
        screen.findViewById(R.id.agora_inviteIm).performClick();
        Intent pick = next(screen);
        assertEquals(PersonContactsSelectActivity.class.getName(), pick.getComponent().getClassName());
        PersonContactsSelectActivity picker = Robolectric.buildActivity(PersonContactsSelectActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.message_lxr_organization_layout).performClick();
        Intent org = next(picker);
        SelectedPersonStore.getInstance().setObject(new ArrayList<>(Arrays.asList(Cache.getPersonByAnyId("u4"))));
        shadowOf(picker).receiveResult(org, Activity.RESULT_OK, new Intent().putExtra("intent_is_confirm_to_end", true));
        idleUntil(picker::isFinishing);
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idleUntil(() -> server.lastLog("meeting c1 invited") != null);
        assertEquals("meeting c1 invited u4", server.lastLog("meeting c1 invited"));
        assertEquals(screen.getString(R.string.select_voice_participant_success), ShadowToast.getTextOfLatestToast());

        // The host reminds the invitees who are not in (the member list's notify button): the
        // reminder is stored, and a second look at the list finds everyone reminded.
        XVoiceGroup group = (XVoiceGroup) meeting.getSerializableExtra("xcallgroup");
        VoiceRemindActivity.start(screen, group, new ArrayList<String>(), null);
        VoiceRemindActivity remind = Robolectric.buildActivity(VoiceRemindActivity.class, next(screen)).setup().get();
        idleUntil(() -> server.lastLog("POST /openapi/client/v1/meeting/api/mobile/listReminds.json") != null);
        remind.findViewById(R.id.tv_msg_invite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(remind.getString(R.string.voicemeeting_has_send_msg), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> server.lastLog("meeting c1 reminded") != null);
        assertEquals("meeting c1 reminded u2,u3,u4", server.lastLog("meeting c1 reminded"));
        remind.finish();
        VoiceRemindActivity again = Robolectric.buildActivity(VoiceRemindActivity.class, remind.getIntent()).setup().get();
        Object presenter = ReflectionHelpers.getField(again, "presenter");
        idleUntil(() -> ReflectionHelpers.<Boolean>getField(presenter, "allMsgNotified"));
        again.findViewById(R.id.tv_msg_invite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(again.getString(R.string.voicemeeting_cannot_repeat_notify_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(server, "meeting c1 reminded"));

        // The member list's invite dialog: a phone invite rings those not in, once per meeting.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.agora_voice_member_tv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
            assertEquals(screen.getString(R.string.voicemeeting_phone_invite), choices.getItemAtPosition(1));
            choices.performItemClick(null, 1, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen.getString(R.string.voicemeeting_cannot_repeat_notify_phone_person), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> server.lastLog("meeting c1 phone reminded") != null);
        assertEquals("meeting c1 phone reminded u2,u3,u4", server.lastLog("meeting c1 phone reminded"));
        assertEquals(1, count(server, "meeting c1 phone reminded"));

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

    @Test
    public void theSpeakerButtonTurnsTheSpeakerOnWithoutRaisingTheHand() throws Exception {
        StubServer server = StubServer.startFresh();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // (started from home, not from a group chat: a chat left open would take the next test's
        // panel tap)
        VoiceMeetingLauncher.startWithIds(home, Arrays.asList("u2", "u3"), 0);
        AgoraVoiceActivity screen = Robolectric.buildActivity(AgoraVoiceActivity.class, nextOf(AgoraVoiceActivity.class)).setup().get();
        String failed = screen.getString(R.string.voicemeeting_join_xx_failed, screen.getString(R.string.voicetype_call));
        idleUntil(() -> shows(screen.getWindow().getDecorView(), failed));

        // The speaker button (the bottom bar's speaker icon) switches the phone's speaker; the
        // hand-up state stays as it was.
        AgoraManager audio = AgoraManager.getInstance();
        boolean speakerWas = audio.isSpeakerphone();
        boolean handWas = audio.isOnStage();
        screen.findViewById(R.id.agora_speakIm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!speakerWas, audio.isSpeakerphone());
        assertEquals(handWas, audio.isOnStage());

        // (the host ends the meeting, so the next test starts with none running)
        screen.findViewById(R.id.btn_right).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.btn_dialog_ok)).performClick();
        idleUntil(() -> server.lastLog("meeting c1 ended") != null);
    }

    /** The chat panel's item of that name, once the company's group apps are on the panel. */
    public static View panelItem(ChatActivity chat, String name) throws Exception {
        chat.findViewById(R.id.chat_bottom_btn_more).performClick();
        View[] text = new View[1];
        long[] asked = {System.currentTimeMillis()};
        boolean[] reread = {false};
        // (the group's apps may come in after the tap and rebuild the panel hidden: tap again then.
        // A chat that read the app list while a refresh, maybe an earlier test's, refilled it shows
        // none of the apps until the next refresh tells it to read the list again: tell it so. The
        // home's read of the bundled default apps may also end after the company's list was saved
        // and leave the defaults in memory: read the saved list again first, and tell the chat a
        // second later, as a chat told while the list is being read sees it emptied)
        idleUntil(() -> {
            if (!chat.findViewById(R.id.session_function_item_layout).isShown()) {
                chat.findViewById(R.id.chat_bottom_btn_more).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            } else if (System.currentTimeMillis() - asked[0] > 3000) {
                asked[0] = System.currentTimeMillis();
                AppListManager.loadCacheAsync();
                reread[0] = true;
            } else if (reread[0] && System.currentTimeMillis() - asked[0] > 1000) {
                reread[0] = false;
                BusProvider.postToMainThread(new ChatParams(true));
            }
            return (text[0] = find(chat.findViewById(R.id.session_function_item_vPager), name)) != null;
        });
        return ((View) text[0].getParent()).findViewById(R.id.ll_btn_item);
    }

    /** The next screen the application starts of the class, skipping others (e.g. the home's). */
    public static Intent nextOf(Class<?> cls) throws Exception {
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
    public static void confirmIfAsked(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        if (ask != null && ask.isShowing() && shows(ask.getWindow().getDecorView(), activity.getString(R.string.show_tip_wifi_create))) {
            find(ask.getWindow().getDecorView(), activity.getString(R.string.btn_dialog_ok)).performClick();
        }
    }
}
