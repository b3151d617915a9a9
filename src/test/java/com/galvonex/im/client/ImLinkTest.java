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
        Thread.sleep(2000);
        System.out.println("DEBUG api=" + com.galvonex.imsdk.facade.ApiContext.getInstance() + " base=" + ((com.galvonex.imsdk.facade.ApiContext) com.galvonex.imsdk.facade.ApiContext.getInstance()).baseUrl + " init=" + com.melvenix.android.prefs.UserPrefs.isInitGroup());
        try {
            com.galvonex.imsdk.facade.ApiContext.getInstance().getChatModule().fetchGroups("x", r -> System.out.println("DEBUG result " + r.isSuccess() + " " + r.getErrorMsg() + " " + (r.getData() == null ? -1 : r.getData().size())));
            IMClient.getInstance().getGroupList(false, null);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null
                && GroupCacheDao.loadGroup("g-sales", null) != null, 10000);
        ChatGroup bob = GroupCacheDao.loadGroup("g-alice-bob", null);
        System.out.println("GROUP " + bob.groupName + " unread=" + bob.unreadCount + " last=" + (bob.lastMsg == null ? null : bob.lastMsg.content) + " time=" + bob.lastMsgSendTime);
        assertEquals("Bob Li", bob.groupName);
        assertEquals(1, bob.unreadCount);
        assertNotNull(bob.lastMsg);
        assertEquals("Great, ping me with any questions.", bob.lastMsg.content);

        String answer = s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                "{\"toUserId\":\"u1\",\"content\":\"Are you free at three?\",\"msgType\":2,\"clientMsgId\":\"b-1\"}");
        System.out.println("SEND " + answer);
        ImTestSession.waitFor(() -> {
            ChatGroup g = GroupCacheDao.loadGroup("g-alice-bob", null);
            return g.lastMsg != null && "Are you free at three?".equals(g.lastMsg.content);
        }, 10000);
        assertEquals(2, GroupCacheDao.loadGroup("g-alice-bob", null).unreadCount);
        System.out.println("LOG " + s.server.log);
    }
}
