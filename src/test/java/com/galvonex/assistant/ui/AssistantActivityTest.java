package com.galvonex.assistant.ui;

import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.idleUntil;
import static com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galvonex.contact.personselected.CreateGroupTest;
import com.hqy.yzj.R;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.melvenix.android.util.SchemeRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AssistantActivityTest.HeardSpeech.class, AssistantActivityTest.SpokenReply.class})
public class AssistantActivityTest {

    /** The microphone and the speech engine: what the user says is heard as this sentence. */
    @Implements(SpeechRecognizer.class)
    public static class HeardSpeech {
        static String sentence;

        @Implementation
        protected int startListening(RecognizerListener listener) {
            listener.onBeginOfSpeech();
            listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"" + sentence + "\"}]}]}"), true);
            return 0;
        }
    }

    /** The speaker: each reply is spoken at once. */
    @Implements(SpeechSynthesizer.class)
    public static class SpokenReply {
        static final List<String> spoken = new ArrayList<>();

        @Implementation
        protected int startSpeaking(String text, SynthesizerListener listener) {
            spoken.add(text);
            listener.onCompleted(null);
            return 0;
        }
    }

    @Before
    public void bindImService() {
        new CreateGroupTest().startLoggedOut();
    }

    @Test
    public void theAssistantHearsANameSpeaksTheReplyAndOpensThePerson() throws Exception {
        StubServer server = StubServer.startFresh();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");

        SchemeRouter.routeUri(home, "cloudhub://xiaoyun", null, null);
        Intent intent = next(home);
        assertEquals(AssistantActivity.class.getName(), intent.getComponent().getClassName());
        AssistantActivity screen = Robolectric.buildActivity(AssistantActivity.class, intent).setup().get();
        idleUntil(() -> server.lastLog("assistant opened by") != null);
        assertEquals("assistant opened by u1", server.lastLog("assistant opened by"));
        TextView title = screen.findViewById(R.id.act_assistant_tv_title);
        idleUntil(() -> "Hi, I'm Aide".contentEquals(title.getText()));

        // Alice taps the microphone and says Bob's name: the sentence goes to intent detection,
        // the reply lists Bob, is spoken, and its jump opens Bob's page.
        HeardSpeech.sentence = "Call Bob";
        screen.findViewById(R.id.act_assistant_iv_voice).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idleUntil(() -> server.lastLog("assistant heard") != null);
        assertEquals("assistant heard \"Call Bob\" from u1: u2", server.lastLog("assistant heard"));
        Intent person = next(screen);
        assertEquals(XTUserInfoFragmentNewActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("u2", person.getStringExtra("userId"));
        assertTrue(SpokenReply.spoken.contains("Opening Bob Li"));
        RecyclerView list = screen.findViewById(R.id.act_assistant_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
