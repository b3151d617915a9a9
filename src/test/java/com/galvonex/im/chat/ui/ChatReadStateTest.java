package com.galvonex.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.galvonex.im.ImTestSession;
import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Read state: opening a chat clears its unread count in the app and on the stand-in; each member
 * who then reads the user's message lowers its unread count in the user's app, through the
 * stand-in's messageRead push and the read-state sync it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatReadStateTest {

    @Test
    public void openingAChatReadsItAndTheOtherMembersReadsReachTheSender() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        assertEquals(1, GroupCacheDao.loadGroup("g-sales", null).unreadCount);

        ChatActivity chat = ChatReplyDeleteTest.openChat(s, "g-sales", "The weekly meeting moves to Friday.");
        assertEquals(0, GroupCacheDao.loadGroup("g-sales", null).unreadCount);
        String aliceList = s.requestAs("13800000001", "/xuntong/ecLite/convers/v4/fullGroupList",
                "{\"offset\":0,\"count\":50}");
        assertTrue(aliceList, aliceList.matches("(?s).*\"groupId\":\"g-sales\"[^{}]*\"unreadCount\":0.*"));

        EditText input = chat.findViewById(R.id.chat_bottom_edit_input);
        input.setText("The slides are ready");
        chat.findViewById(R.id.chat_bottom_btn_send).performClick();
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 30000);
        String msgId = s.server.lastLog("message ").split(" ")[1];
        ImTestSession.waitFor(() -> MsgUnreadCacheItem.queryUnreadCount("g-sales", msgId) == 2, 30000);

        // Bob reads it: one member (Erin) still has not
        s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action", "{\"groupId\":\"g-sales\",\"count\":20}");
        ImTestSession.waitFor(() -> MsgUnreadCacheItem.queryUnreadCount("g-sales", msgId) == 1, 30000);
        assertTrue(s.server.lastLog("messageReadList for u1"),
                s.server.lastLog("messageReadList for u1").contains("\"messageId\":\"" + msgId + "\",\"unreadUserCount\":1"));

        // Erin reads it too: none left
        s.requestAs("13800000005", "/xuntong/ecLite/convers/msgList.action", "{\"groupId\":\"g-sales\",\"count\":20}");
        ImTestSession.waitFor(() -> s.server.lastLog("messageReadList for u1").contains("\"messageId\":\"" + msgId + "\",\"unreadUserCount\":0"), 30000);
        ImTestSession.waitFor(() -> MsgUnreadCacheItem.queryMsgUnreadCountByGroupId("g-sales") == 0, 30000);
    }

    @Test
    public void aSentMessagesUnreadMarkGoesWhenTheOtherMemberReadsIt() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ChatActivity chat = ChatReplyDeleteTest.openChat(s, "g-alice-bob", "Great, ping me with any questions.");
        EditText input = chat.findViewById(R.id.chat_bottom_edit_input);
        input.setText("The contract is signed");
        chat.findViewById(R.id.chat_bottom_btn_send).performClick();
        ImTestSession.waitFor(() -> unreadMark(chat, "The contract is signed").isShown(), 30000);
        assertEquals("1 unread", unreadMark(chat, "The contract is signed").getText().toString());

        // Bob opens the chat: the mark goes
        s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action", "{\"groupId\":\"g-alice-bob\",\"count\":20}");
        ImTestSession.waitFor(() -> unreadMark(chat, "The contract is signed").getVisibility() == android.view.View.GONE, 30000);
    }

    /** The unread mark of the drawn row of the chat's message with the text. */
    private static android.widget.TextView unreadMark(ChatActivity chat, String text) {
        android.support.v7.widget.RecyclerView list = chat.findViewById(R.id.recycler_view);
        com.galvonex.im.chat.adapter.MessageAdapter adapter = org.robolectric.util.ReflectionHelpers.getField(chat, "chatAdapter");
        int position = adapter.mMessages.indexOf(ChatReplyDeleteTest.find(chat, text));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.chatting_msg_item_unread);
    }

    /** The texts under the view, in layout order. */
    private static void textsOf(android.view.View view, java.util.List<String> texts) {
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            textsOf(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void theChatsPanelFollowsTheGroupsStoredPanelOrder() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        // The company's group apps, as the home screen fetches them at its start.
        com.galvonex.utils.AppListManager.refreshAppList(true);
        ImTestSession.waitFor(() -> com.galvonex.utils.AppListManager.getAppsByGroup("1", "2") != null
                && !com.galvonex.utils.AppListManager.getAppsByGroup("1", "2").isEmpty(), 30000);
        ChatActivity chat = ChatReplyDeleteTest.openChat(s, "g-sales", "The weekly meeting moves to Friday.");
        com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.panelItem(chat, "Camera");
        java.util.List<String> texts = new java.util.ArrayList<>();
        textsOf(chat.findViewById(R.id.session_function_item_vPager), texts);
        assertTrue(String.valueOf(texts), texts.indexOf("Picture") < texts.indexOf("Camera"));

        // The group's panel is sorted (as the panel sort screen sends it): the chat hears of it and shows the new order.
        s.requestAs("13800000001", "/openaccess/groupAppRest/sortPanel", "{\"groupId\":\"g-sales\",\"groupType\":\"2\",\"groupAppFIDs\":\"ga2,ga1,ga3,ga4,ga5\"}");
        ImTestSession.waitFor(() -> {
            java.util.List<com.galvonex.domain.GroupAppInfo> panel = org.robolectric.util.ReflectionHelpers.getField(chat, "forwardItems");
            return panel != null && !panel.isEmpty() && "ga2".equals(panel.get(0).getGroupAppFID());
        }, 30000);
        com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivityTest.panelItem(chat, "Camera");
        texts.clear();
        textsOf(chat.findViewById(R.id.session_function_item_vPager), texts);
        assertTrue(String.valueOf(texts), texts.indexOf("Camera") < texts.indexOf("Picture"));
    }
}
