package com.galvonex.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Drafts: an unsent input stays with its conversation and comes back when the chat opens again
 * (a class of its own, so that it starts in a fresh app).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDraftTest {

    @Test
    public void anUnsentInputStaysOnTheConversationUntilItIsSent() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ActivityController<ChatActivity> chat = ChatReplyDeleteTest.open(s, "g-alice-bob", "Great, ping me with any questions.");
        EditText input = chat.get().findViewById(R.id.chat_bottom_edit_input);
        input.setText("Half-written note");
        chat.pause().stop();
        ImTestSession.waitFor(() -> "Half-written note".equals(GroupCacheDao.loadGroup("g-alice-bob", null).draftMsg), 30000);
        chat.destroy();

        ActivityController<ChatActivity> again = ChatReplyDeleteTest.open(s, "g-alice-bob", "Great, ping me with any questions.");
        EditText restored = again.get().findViewById(R.id.chat_bottom_edit_input);
        assertEquals("Half-written note", restored.getText().toString());
        again.get().findViewById(R.id.chat_bottom_btn_send).performClick();
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 30000);
        assertTrue(s.server.lastLog("message "), s.server.lastLog("message ").endsWith("Half-written note"));
        again.pause();
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null).draftMsg == null
                || GroupCacheDao.loadGroup("g-alice-bob", null).draftMsg.isEmpty(), 30000);
    }
}
