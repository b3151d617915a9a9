package com.galvonex.im.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.ImTestSession;
import com.melvenix.android.dao.GroupCacheDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat with text between Alice (the app) and Bob (a second client of the stand-in), through the
 * chat screen's own send queue (MessageSenderFactory) and message loader (MessageListLoader).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {

    @Test
    public void sentTextIsStoredForTheOtherMemberAndHisReplyLoadsIntoTheChat() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);

        // the chat opens on its latest page
        List<Message2> shown = new ArrayList<>();
        String[] error = new String[1];
        MessageListLoader loader = new MessageListLoader("g-alice-bob", null, null, new MessageListLoader.LoadCallback() {
            @Override
            public void onMessagesLoaded(List<Message2> messages, String loadType, boolean isMore, String objId,
                                         boolean needScrollToBottom) {
                shown.addAll(messages);
            }

            @Override
            public void onLoadError(String e) {
                error[0] = e;
            }
        });
        loader.loadNew(null, false, true);
        ImTestSession.waitFor(() -> shown.size() == 3 || error[0] != null, 30000);
        assertEquals(null, error[0]);
        assertEquals("Hi Alice, the Q4 figures are in.", shown.get(0).content);
        assertEquals("Great, ping me with any questions.", shown.get(2).content);

        // Alice sends text and an emoji from the panel (its text form), as the chat's send does
        boolean[] sent = new boolean[1];
        SendMessageItem item = new SendMessageItem();
        item.groupId = "g-alice-bob";
        item.content = "Looks good [smile]";
        item.msgType = 2;
        item = SendMessageItem.buildSendMessageItemParam(item);
        MessageSenderFactory.getInstance().send(item, new MessageSendCallback() {
            @Override
            public void onSendResult(boolean isSuccess, String msgId) {
                sent[0] = isSuccess;
            }

            @Override
            public void onSendFailed(String msgId) {
            }

            @Override
            public void onNotice(int result, String msg) {
            }

            @Override
            public void onStatusChanged(int progress, String msgId) {
            }
        });
        ImTestSession.waitFor(() -> sent[0], 30000);
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":20}");
        assertTrue(bobSees, bobSees.contains("Looks good [smile]"));

        // Bob's answer reaches the open chat: the notice syncs the list, the chat loads what is new
        s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                "{\"groupId\":\"g-alice-bob\",\"content\":\"Thanks!\",\"msgType\":2}");
        ImTestSession.waitFor(() -> {
            ChatGroup g = GroupCacheDao.loadGroup("g-alice-bob", null);
            return g.lastMsgContent != null && g.lastMsgContent.contains("Thanks!");
        }, 30000);
        String last = shown.get(2).msgId;
        shown.clear();
        loader.loadNew(last, false, true);
        ImTestSession.waitFor(() -> shown.size() == 2, 30000);
        assertEquals("Looks good [smile]", shown.get(0).content);
        assertEquals("Thanks!", shown.get(1).content);
        assertEquals("u2", shown.get(1).fromUserId);
    }
}
