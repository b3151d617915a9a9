package com.galvonex.im.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.chat.ui.ChatReplyDeleteTest;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.util.IntentHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A message of one chat forwarded, from the forward picker, to another chat. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    @Test
    public void aMessageForwardedToAGroupArrivesThere() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-sales", null) != null, 15000);
        ChatGroup source = GroupCacheDao.loadGroup("g-alice-bob", null);

        // Bob's message in his chat with Alice, forwarded as the chat's menu does
        Message2 msg = new Message2();
        msg.msgId = "00000000000000000001";
        msg.groupId = "g-alice-bob";
        msg.fromUserId = "u2";
        msg.msgType = 2;
        msg.content = "Hi Alice, the Q4 figures are in.";
        IntentHelper.forwardMessageToContacts(s.start, msg, 0, source);
        Intent pick = shadowOf(s.start).getNextStartedActivity();
        assertEquals(ForwardingSelectActivity.class.getName(), pick.getComponent().getClassName());
        ForwardingSelectActivity picker = Robolectric.buildActivity(ForwardingSelectActivity.class, pick).setup().get();

        // the recent chats list Sales Team: pick it
        ListView list = picker.findViewById(R.id.person_list_view);
        ImTestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return position(list, "g-sales") >= 0;
        }, 10000);
        int row = position(list, "g-sales");
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForwardDialog);
        dialog.findViewById(R.id.send).performClick();

        ImTestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            String line = s.server.lastLog("message ");
            return line != null && line.contains(" in g-sales from u1");
        }, 10000);
        assertTrue(s.server.lastLog("message "), s.server.lastLog("message ").endsWith("in g-sales from u1: Hi Alice, the Q4 figures are in."));
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-sales\",\"count\":20}");
        assertNotNull(bobSees);
        assertTrue(bobSees, bobSees.contains("Hi Alice, the Q4 figures are in."));
    }

    @Test
    public void twoMessagesPickedInTheChatGoMergedThroughThePickerToAGroup() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ChatActivity chat = ChatReplyDeleteTest.openChat(s, "g-alice-bob", "Great, ping me with any questions.");
        MessageAdapter adapter = ReflectionHelpers.getField(chat, "chatAdapter");
        chat.toggleMultiSelect(ChatReplyDeleteTest.find(chat, "Hi Alice, the Q4 figures are in."), false);
        adapter.toggleSelected(ChatReplyDeleteTest.find(chat, "Great, ping me with any questions."));
        chat.findViewById(R.id.forward_msg).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        while (pick != null && pick.getComponent() == null) {
            pick = shadowOf(chat).getNextStartedActivity();
        }
        assertEquals(ForwardingSelectActivity.class.getName(), pick.getComponent().getClassName());
        ForwardingSelectActivity picker = Robolectric.buildActivity(ForwardingSelectActivity.class, pick).setup().get();

        ListView list = picker.findViewById(R.id.person_list_view);
        ImTestSession.waitFor(() -> position(list, "g-sales") >= 0, 10000);
        int row = position(list, "g-sales");
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForwardDialog);
        dialog.findViewById(R.id.send).performClick();

        ImTestSession.waitFor(() -> {
            String line = s.server.lastLog("message ");
            return line != null && line.contains(" in g-sales from u1");
        }, 15000);
        assertTrue(s.server.lastLog("merged "), s.server.lastLog("merged ").startsWith("merged 2 messages of g-alice-bob"));
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-sales\",\"count\":1}");
        JSONObject record = new JSONObject(bobSees).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(16, record.getInt("msgType"));
        assertTrue(record.toString(), record.getJSONObject("param").getString("content")
                .contains("Hi Alice, the Q4 figures are in."));
    }

    /** The list position (headers counted) of the chat with the group id, or -1. */
    private static int position(ListView list, String groupId) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ChatGroup && groupId.equals(((ChatGroup) item).groupId)) {
                return i;
            }
        }
        return -1;
    }
}
