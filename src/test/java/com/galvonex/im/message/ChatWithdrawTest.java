package com.galvonex.im.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.ImTestSession;
import com.melvenix.android.dao.GroupCacheDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Withdrawing through the chat's send queue, with the withdraw notice the chat builds (a type 9
 * message naming the withdrawn msgId): one's own recent message goes for both members; another
 * member's message, or one past the window, is refused with the stand-in's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWithdrawTest {

    private static final class Result implements MessageSendCallback {
        Boolean ok;
        String notice;

        @Override
        public void onSendResult(boolean isSuccess, String msgId) {
            ok = isSuccess;
        }

        @Override
        public void onSendFailed(String msgId) {
            ok = false;
        }

        @Override
        public void onNotice(int result, String msg) {
            notice = msg;
        }

        @Override
        public void onStatusChanged(int progress, String msgId) {
        }
    }

    private static Result send(String groupId, int msgType, String content, String param) throws Exception {
        SendMessageItem item = new SendMessageItem();
        item.groupId = groupId;
        item.msgType = msgType;
        item.content = content;
        item.param = param;
        item = SendMessageItem.buildSendMessageItemParam(item);
        Result r = new Result();
        MessageSenderFactory.getInstance().send(item, r);
        ImTestSession.waitFor(() -> r.ok != null, 30000);
        return r;
    }

    private static String withdrawNotice(String msgId) throws Exception {
        JSONObject o = new JSONObject();
        o.put("type", "withdrawMsg");
        o.put("withdrawMsgId", msgId);
        return o.toString();
    }

    @Test
    public void ownRecentMessageIsWithdrawnForBothMembersOthersAreRefused() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);

        assertTrue(send("g-alice-bob", 2, "Sent to the wrong chat", null).ok);
        String id = s.server.lastLog("message ").split(" ")[1];
        assertTrue(send("g-alice-bob", 9, "withdrew a message", withdrawNotice(id)).ok);
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":20}");
        assertFalse(bobSees, bobSees.contains("Sent to the wrong chat"));
        assertTrue(bobSees, bobSees.contains("withdrawMsg"));

        // Bob's message is not Alice's to withdraw
        Result theirs = send("g-alice-bob", 9, "withdrew a message", withdrawNotice("00000000000000000001"));
        assertFalse(theirs.ok);
        assertEquals("Only the sender can withdraw a message", theirs.notice);

        // Alice's agenda note in the sales group is 90 minutes old, past the 30 minute window
        Result late = send("g-sales", 9, "withdrew a message", withdrawNotice("00000000000000000004"));
        assertFalse(late.ok);
        assertTrue(late.notice, late.notice.contains("can no longer be withdrawn"));
    }
}
