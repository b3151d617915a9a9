package com.galvonex.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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
 * Drafts and history: an unsent input stays with its conversation and comes back when the chat
 * opens again; older messages load from the stand-in a page at a time, above the shown ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDraftHistoryTest {

    @Test
    public void olderMessagesLoadAPageAtATimeAboveTheShownOnes() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        for (int i = 1; i <= 25; i++) {
            s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                    "{\"groupId\":\"g-alice-bob\",\"content\":\"Figure " + i + "\",\"msgType\":2}");
        }
        ChatActivity chat = ChatReplyDeleteTest.openChat(s, "g-alice-bob", "Figure 25");
        MessageAdapter adapter = ReflectionHelpers.getField(chat, "chatAdapter");
        ImTestSession.waitFor(() -> adapter.getCount() == 20, 30000);
        assertEquals("Figure 6", adapter.getMessageAt(0).content);

        // the chat asks for the page before its first message, as its pull at the top does
        chat.onMessageSent(adapter.getMessageAt(0).msgId);
        ImTestSession.waitFor(() -> adapter.getCount() == 28, 30000);
        assertTrue(s.server.lastLog("msgList for u1").contains(" old after "));
        assertEquals("Hi Alice, the Q4 figures are in.", adapter.getMessageAt(0).content);
        assertEquals("Figure 5", adapter.getMessageAt(7).content);
        assertEquals("Figure 6", adapter.getMessageAt(8).content);
        assertEquals("Figure 25", adapter.getMessageAt(27).content);

        // a newer message still goes below the shown ones
        s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                "{\"groupId\":\"g-alice-bob\",\"content\":\"Figure 26\",\"msgType\":2}");
        ImTestSession.waitFor(() -> adapter.getCount() == 29, 30000, Duration.ofMillis(50));
        assertEquals(contents(adapter), "Figure 26", adapter.getMessageAt(28).content);
    }

    @Test
    public void draggingTheListToItsTopLoadsThePageBeforeTheOldestShownMessage() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        for (int i = 1; i <= 29; i++) {
            s.requestAs("13800000005", "/xuntong/ecLite/convers/send.action",
                    "{\"groupId\":\"g-sales\",\"content\":\"Order " + i + "\",\"msgType\":2}");
        }
        ChatActivity chat = ChatReplyDeleteTest.openChat(s, "g-sales", "Order 29");
        MessageAdapter adapter = ReflectionHelpers.getField(chat, "chatAdapter");
        ImTestSession.waitFor(() -> adapter.getCount() == 20, 30000);
        assertEquals("Order 10", adapter.getMessageAt(0).content);

        // the reader drags the list down past its top and lets go
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        ImTestSession.waitFor(() -> list.canScrollVertically(-1), 30000);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 110; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 10 + 100 * Math.min(i, 100), 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2220, MotionEvent.ACTION_UP, x, 10010, 0));
        ImTestSession.waitFor(() -> adapter.getCount() == 31, 30000);
        assertTrue(s.server.lastLog("msgList for u1").contains(" in g-sales old after "));
        assertEquals("The agenda is in the shared folder.", adapter.getMessageAt(0).content);
        assertEquals("Order 10", adapter.getMessageAt(11).content);
    }

    static String contents(MessageAdapter adapter) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Message2 m = adapter.getMessageAt(i);
            b.append(m.content).append(" | ");
        }
        return b.toString();
    }
}
