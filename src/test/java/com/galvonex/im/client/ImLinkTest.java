package com.galvonex.im.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.galvonex.im.ImTestSession;
import com.melvenix.android.dao.GroupCacheDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImLinkTest {

    @Test
    public void theLinkSyncsTheConversationsAndANewMessageFromTheOtherMember() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> s.server.lastLog("websocket open") != null, 15000);
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null).lastMsgContent.contains("Great, ping")
                && GroupCacheDao.loadGroup("g-sales", null) != null, 10000);
        ChatGroup bob = GroupCacheDao.loadGroup("g-alice-bob", null);
        assertEquals("Bob Li", bob.groupName);
        assertEquals(1, bob.unreadCount);
        assertTrue(bob.lastMsgContent, bob.lastMsgContent.contains("Great, ping me with any questions."));
        assertNotNull(bob.lastMsgSendTime);
        ChatGroup sales = GroupCacheDao.loadGroup("g-sales", null);
        assertEquals("Sales Team", sales.groupName);
        assertTrue(sales.lastMsgContent, sales.lastMsgContent.contains("The weekly meeting moves to Friday."));

        String answer = s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                "{\"toUserId\":\"u1\",\"content\":\"Are you free at three?\",\"msgType\":2,\"clientMsgId\":\"b-1\"}");
        assertTrue(answer, answer.contains("\"success\":true"));
        ImTestSession.waitFor(() -> {
            ChatGroup g = GroupCacheDao.loadGroup("g-alice-bob", null);
            return g.lastMsgContent != null && g.lastMsgContent.contains("Are you free at three?");
        }, 10000);
        assertEquals(2, GroupCacheDao.loadGroup("g-alice-bob", null).unreadCount);
    }
}
