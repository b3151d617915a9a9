package com.galvonex.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.MergeMsgChatRecordActivity;
import com.galvonex.im.forward.ForwardSender;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * A merged record: two messages picked in the chat go to another conversation as one record
 * (msgType 16 naming the stand-in's mergeId), and the record screen lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMergeRecordTest {

    @Test
    @SuppressWarnings("unchecked")
    public void twoPickedMessagesGoAsOneRecordThatTheRecordScreenLists() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ChatActivity chat = ChatReplyDeleteTest.openChat(s, "g-alice-bob", "Great, ping me with any questions.");
        MessageAdapter adapter = ReflectionHelpers.getField(chat, "chatAdapter");

        chat.toggleMultiSelect(ChatReplyDeleteTest.find(chat, "Hi Alice, the Q4 figures are in."), false);
        adapter.toggleSelected(ChatReplyDeleteTest.find(chat, "Great, ping me with any questions."));
        chat.findViewById(R.id.merge_msg).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        while (pick != null && pick.getComponent() == null) {
            pick = shadowOf(chat).getNextStartedActivity();
        }
        assertEquals(ForwardingSelectActivity.class.getName(), pick.getComponent().getClassName());

        // the picker forwards the merged messages to the sales group, as its presenter does
        ForwardSender sender = new ForwardSender();
        sender.setContext(chat);
        sender.setMergeSend(true);
        List<ForwardTarget> targets = new ArrayList<>();
        targets.add(GroupCacheDao.loadGroup("g-sales", null));
        sender.setTargets(targets);
        sender.setSource(new ArrayList<>((List<SendMessageItem>) pick.getSerializableExtra("ShareMergeMsgs")),
                pick.getStringExtra("shareMergeMsgGroupId"));
        sender.doForward();
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 30000);
        assertTrue(s.server.lastLog("merged "), s.server.lastLog("merged ").startsWith("merged 2 messages of g-alice-bob"));
        String erinSees = s.requestAs("13800000005", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-sales\",\"count\":1}");
        JSONObject record = new JSONObject(erinSees).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(16, record.getInt("msgType"));
        String mergeId = record.getJSONObject("param").getString("mergeId");

        // the record screen, as the record's page opens it
        Intent open = new Intent(s.app, MergeMsgChatRecordActivity.class)
                .putExtra("mergeId", mergeId).putExtra("title", record.getJSONObject("param").getString("title"));
        MergeMsgChatRecordActivity screen = Robolectric.buildActivity(MergeMsgChatRecordActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.common_listView);
        ImTestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 30000);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Bob Li", ((TextView) first.findViewById(R.id.tag_list_item_tv_owner)).getText().toString());
        assertEquals("Hi Alice, the Q4 figures are in.",
                ((TextView) first.findViewById(R.id.tag_list_item_tv_content)).getText().toString());
    }
}
