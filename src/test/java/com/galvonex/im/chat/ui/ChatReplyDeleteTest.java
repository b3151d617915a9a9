package com.galvonex.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.util.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * Reply and delete from the open chat, as its long-press menu calls them: a reply quotes the
 * message for the other member; a delete removes the message for the user who deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatReplyDeleteTest {

    public static ChatActivity openChat(ImTestSession s, String groupId, String shown) throws Exception {
        return open(s, groupId, shown).get();
    }

    /** Opens the conversation's chat as the messages list does, once it shows the text. */
    static ActivityController<ChatActivity> open(ImTestSession s, String groupId, String shown) throws Exception {
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup(groupId, null) != null, 30000);
        ChatGroup group = GroupCacheDao.loadGroup(groupId, null);
        IntentHelper.openChat(s.start, group, new GroupCacheDao(s.app), null, 0);
        Intent next = shadowOf(s.start).getNextStartedActivity();
        // the queue is global: skip what the start screens of this JVM's earlier logins opened
        while (next != null && (next.getComponent() == null
                || !ChatActivity.class.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(s.start).getNextStartedActivity();
        }
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, next).setup();
        ImTestSession.waitFor(() -> find(chat.get(), shown) != null, 30000);
        return chat;
    }

    /** The message of the chat's list with the text, or null. */
    public static Message2 find(ChatActivity chat, String text) {
        MessageAdapter adapter = ReflectionHelpers.getField(chat, "chatAdapter");
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Message2 m = adapter.getMessageAt(i);
            if (m != null && text.equals(m.content)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void aReplyQuotesTheMessageForTheOtherMember() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ChatActivity chat = openChat(s, "g-alice-bob", "Great, ping me with any questions.");

        chat.replyToMessage(find(chat, "Great, ping me with any questions."));
        ImTestSession.waitFor(() -> true, 1000, Duration.ofMillis(300));
        EditText input = chat.findViewById(R.id.chat_bottom_edit_input);
        input.setText("Will do after lunch");
        chat.findViewById(R.id.chat_bottom_btn_send).performClick();
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 30000);

        // stored with its quote, which Bob's client reads with the message
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":20}");
        assertTrue(bobSees, bobSees.contains("\"replyMsgId\":\"00000000000000000003\""));
        assertTrue(bobSees, bobSees.contains("\"replySummary\":\"Great, ping me with any questions.\""));

        // the next text is no longer a reply
        input.setText("And one more thing");
        chat.findViewById(R.id.chat_bottom_btn_send).performClick();
        ImTestSession.waitFor(() -> s.server.lastLog("message ").endsWith("And one more thing"), 30000);
        String later = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":1}");
        assertFalse(later, later.contains("replyMsgId"));

        // Bob's reply to Alice's message shows its quote in her open chat
        s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                "{\"groupId\":\"g-alice-bob\",\"content\":\"Sure\",\"msgType\":2,\"param\":"
                        + "\"{\\\"replyMsgId\\\":\\\"00000000000000000002\\\",\\\"replyPersonName\\\":\\\"Alice Chen\\\","
                        + "\\\"replySummary\\\":\\\"Thanks Bob, I will look at them today.\\\",\\\"replyType\\\":1}\"}");
        ImTestSession.waitFor(() -> find(chat, "Sure") != null, 30000, Duration.ofMillis(50));
        Message2 sure = find(chat, "Sure");
        assertTrue(sure.isReplyMsg());
        assertTrue(sure.getMsgReplyForShowing(), sure.getMsgReplyForShowing().contains("Thanks Bob, I will look at them today."));
    }

    @Test
    public void aDeletedMessageLeavesTheUsersChatButNotTheOtherMembers() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ChatActivity chat = openChat(s, "g-alice-bob", "Hi Alice, the Q4 figures are in.");

        chat.deleteMessage(find(chat, "Hi Alice, the Q4 figures are in."));
        ImTestSession.waitFor(() -> find(chat, "Hi Alice, the Q4 figures are in.") == null, 30000);
        assertNotNull(find(chat, "Great, ping me with any questions."));

        String aliceSees = s.requestAs("13800000001", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":20}");
        assertFalse(aliceSees, aliceSees.contains("Q4 figures"));
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":20}");
        assertTrue(bobSees, bobSees.contains("Q4 figures"));
    }

    @Test
    public void aWithdrawnMessageShowsAsTheNoticeInTheSendersAndTheReceiversChat() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ChatActivity chat = openChat(s, "g-alice-bob", "Great, ping me with any questions.");
        String notice = chat.getString(R.string.ext_496);

        // Alice withdraws her own message: her chat draws the notice in its place
        EditText input = chat.findViewById(R.id.chat_bottom_edit_input);
        input.setText("Sent to the wrong chat");
        chat.findViewById(R.id.chat_bottom_btn_send).performClick();
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null
                && find(chat, "Sent to the wrong chat") != null, 30000, Duration.ofMillis(50));
        chat.withdrawMessage(find(chat, "Sent to the wrong chat"), false);
        ImTestSession.waitFor(() -> s.server.lastLog("withdrawn ") != null
                && showsAtEnd(chat, notice), 30000, Duration.ofMillis(50));
        assertFalse(showsAtEnd(chat, "Sent to the wrong chat"));

        // Bob withdraws his: the notice reaches her open chat in its place
        s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                "{\"groupId\":\"g-alice-bob\",\"content\":\"Wrong file, sorry\",\"msgType\":2}");
        // (its list is looked at, not its drawn rows, as in ChatActivityTest)
        ImTestSession.waitFor(() -> find(chat, "Wrong file, sorry") != null, 30000, Duration.ofMillis(50));
        String id = s.server.lastLog("message ").split(" ")[1];
        s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                "{\"groupId\":\"g-alice-bob\",\"content\":\"Bob Li withdrew a message\",\"msgType\":9,\"param\":"
                        + "\"{\\\"type\\\":\\\"withdrawMsg\\\",\\\"withdrawMsgId\\\":\\\"" + id + "\\\"}\"}");
        ImTestSession.waitFor(() -> find(chat, "Bob Li withdrew a message") != null
                && find(chat, "Wrong file, sorry") == null, 30000, Duration.ofMillis(50));
    }

    /** Whether the chat draws the text once its list is scrolled to the newest row. */
    private static boolean showsAtEnd(ChatActivity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return ChatActivityTest.shows(chat, text);
    }

    @Test
    public void copyFromTheLongPressMenuPutsTheShownTextOnTheClipboard() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ChatActivity chat = openChat(s, "g-alice-bob", "Great, ping me with any questions.");
        assertEquals("Great, ping me with any questions.", copy(chat, "Great, ping me with any questions."));

        // link markup is left out: only the link's label is copied
        String linked = "The sheet: [hyperlink text=\"Q4 figures\" url=\"http://127.0.0.1:18080/q4\"]";
        ((EditText) chat.findViewById(R.id.chat_bottom_edit_input)).setText(linked);
        chat.findViewById(R.id.chat_bottom_btn_send).performClick();
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null
                && textOf(chat.findViewById(R.id.recycler_view), linked) != null, 30000, Duration.ofMillis(50));
        assertEquals("The sheet: Q4 figures", copy(chat, linked));
    }

    /** Long-presses the message's drawn text, taps the menu's copy item and reads the clipboard. */
    private static String copy(ChatActivity chat, String content) {
        TextView text = textOf(chat.findViewById(R.id.recycler_view), content);
        assertTrue(text.performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        int item = Arrays.asList(shadowOf(menu).getItems()).indexOf(chat.getString(R.string.longclick_menu_copy));
        shadowOf(menu).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
        return ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /** The drawn text view that carries the message with this content, or null. */
    private static TextView textOf(View v, String content) {
        if (v instanceof TextView && v.isShown() && v.getTag() instanceof Message2
                && content.equals(((Message2) v.getTag()).content)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = textOf(((ViewGroup) v).getChildAt(i), content);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
