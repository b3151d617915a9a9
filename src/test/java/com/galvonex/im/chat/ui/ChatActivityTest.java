package com.galvonex.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.galvonex.im.ImTestSession;
import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.util.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void textTypedInTheOpenChatIsSentAndAnEmptyInputSendsNothing() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 15000);
        List<Throwable> crashes = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace(System.out);
            crashes.add(e);
        });

        // the messages list opens the chat of the conversation
        ChatGroup group = GroupCacheDao.loadGroup("g-alice-bob", null);
        IntentHelper.openChat(s.start, group, new GroupCacheDao(s.app), null, 0);
        Intent next = shadowOf(s.start).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        ImTestSession.waitFor(() -> shows(chat, "Great, ping me with any questions."), 10000, Duration.ofMillis(50));
        assertTrue(String.valueOf(crashes), crashes.isEmpty());

        EditText input = chat.findViewById(R.id.chat_bottom_edit_input);
        input.setText("   ");
        chat.findViewById(R.id.chat_bottom_btn_send).performClick();
        input.setText("Hello from the chat");
        chat.findViewById(R.id.chat_bottom_btn_send).performClick();
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 10000);
        assertTrue(s.server.lastLog("message "), s.server.lastLog("message ").endsWith("from u1: Hello from the chat"));
        assertEquals(1, countLog(s, "message "));
        ImTestSession.waitFor(() -> shows(chat, "Hello from the chat"), 10000, Duration.ofMillis(50));

        // the other member's answer arrives in the open chat
        s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                "{\"groupId\":\"g-alice-bob\",\"content\":\"Got it, thanks!\",\"msgType\":2}");
        // the chat reloads its latest page a moment after the list tells it of the change
        ImTestSession.waitFor(() -> shows(chat, "Got it, thanks!"), 10000, Duration.ofMillis(50));
        assertTrue(String.valueOf(crashes), crashes.isEmpty());
    }

    /** Whether the chat's message list draws a row with the text. */
    private static boolean shows(ChatActivity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(" | " + text + " | ")) {
                return true;
            }
        }
        return false;
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(" | ");
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static int countLog(ImTestSession s, String prefix) {
        int n = 0;
        synchronized (s.server.log) {
            for (String line : s.server.log) {
                if (line.startsWith(prefix)) {
                    n++;
                }
            }
        }
        return n;
    }
}
