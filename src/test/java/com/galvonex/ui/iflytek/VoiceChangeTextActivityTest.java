package com.galvonex.ui.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dornemex.eas.eclite.common.AppPaths;
import com.galvonex.scan.SignIn;
import com.hqy.yzj.R;
import com.melvenix.android.util.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VoiceChangeTextActivityTest {

    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * A voice message's "to text" opens the text page; its converted clip goes to the iFlytek
     * recognizer, whose stand-in refuses to start, and the page shows that nothing was recognised.
     */
    @Test
    public void aVoiceMessagesTextMeetsTheSpeechEnginesRefusal() throws Exception {
        Activity chat = SignIn.as("13800000001", "alice123");
        String msgId = "m-voice-1";
        // The clip as the chat keeps it: the AMR message, its converted PCM and the converted mark.
        byte[] amr = new byte[6 + 32 * 5];
        System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
        for (int f = 0; f < 5; f++) {
            amr[6 + f * 32] = 0x3c;
        }
        write(new File(AppPaths.msgDir, msgId + ".xt"), amr);
        write(new File(AppPaths.msgDir, msgId + ".pcm"), new byte[3200]);
        write(new File(AppPaths.msgDir, msgId + ".xtp"), new byte[0]);

        IntentHelper.openVoiceChangeText(chat, msgId, "");
        Intent intent = shadowOf(chat).getNextStartedActivity();
        final VoiceChangeTextActivity page = Robolectric.buildActivity(VoiceChangeTextActivity.class, intent).setup().get();
        SignIn.idleUntil(() -> page.findViewById(R.id.rl_fail_page).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_fail_page).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.rl_translating).getVisibility());
        // Once recognition has ended, a tap on the page closes it.
        page.findViewById(R.id.rl_fail_page).performClick();
        assertTrue(page.isFinishing());
    }
}
