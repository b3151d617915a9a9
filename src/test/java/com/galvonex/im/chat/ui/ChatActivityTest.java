package com.galvonex.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galvonex.domain.GroupAppInfo;
import com.galvonex.im.ImTestSession;
import com.hqy.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.NewMsgFragment;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.util.SchemeRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void textTypedInTheOpenChatIsSentAndAnEmptyInputSendsNothing() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);
        List<Throwable> crashes = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace(System.out);
            crashes.add(e);
        });

        // home's messages tab opens the chat of the conversation
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class,
                new Intent(s.start, HomeMainFragmentActivity.class)).setup().get();
        GridView footer = home.findViewById(R.id.footer_grid_menu);
        ImTestSession.waitFor(() -> footer.getAdapter().getCount() > 0, 30000);
        footer.getAdapter().getView(0, null, footer).performClick();
        NewMsgFragment msgs = (NewMsgFragment) home.getSupportFragmentManager()
                .findFragmentByTag(home.getString(R.string.footer_menu_message));
        ImTestSession.waitFor(() -> rowOf(msgs.listView, "Bob Li | ") >= 0, 30000, Duration.ofMillis(100));
        int row = rowOf(msgs.listView, "Bob Li | ");
        msgs.listView.performItemClick(msgs.listView.getChildAt(row), msgs.listView.getFirstVisiblePosition() + row, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && next.getComponent() == null) { // a permission request of an earlier screen
            next = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        ImTestSession.waitFor(() -> shows(chat, "Great, ping me with any questions."), 30000, Duration.ofMillis(50));
        assertTrue(String.valueOf(crashes), crashes.isEmpty());

        // the input bar is laid out on screen under the message list
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        EditText input = chat.findViewById(R.id.chat_bottom_edit_input);
        View send = chat.findViewById(R.id.chat_bottom_btn_send);
        int screen = chat.getWindow().getDecorView().getHeight();
        assertTrue(list.getHeight() + " " + input.getWidth() + "x" + input.getHeight(),
                list.getHeight() > 0 && input.isShown() && input.getWidth() > 0 && input.getHeight() > 0);
        assertTrue(top(list) + list.getHeight() + " <= " + top(input) + ", " + screen,
                top(list) + list.getHeight() <= top(input) && top(input) + input.getHeight() <= screen);
        assertTrue(!send.isShown());

        input.setText("   ");
        ImTestSession.waitFor(() -> send.isShown() && send.getWidth() > 0 && send.getHeight() > 0
                && top(send) + send.getHeight() <= screen, 30000, Duration.ofMillis(20));
        send.performClick();
        input.setText("Hello from the chat");
        send.performClick();
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 30000);
        assertTrue(s.server.lastLog("message "), s.server.lastLog("message ").endsWith("from u1: Hello from the chat"));
        assertEquals(1, countLog(s, "message "));
        ImTestSession.waitFor(() -> shows(chat, "Hello from the chat"), 30000, Duration.ofMillis(50));

        // the other member's answer arrives in the open chat
        s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                "{\"groupId\":\"g-alice-bob\",\"content\":\"Got it, thanks!\",\"msgType\":2}");
        // the chat reloads its latest page a moment after the list tells it of the change (its list
        // is looked at, not its drawn rows: on a busy machine the list's new layout was seen to wait)
        ImTestSession.waitFor(() -> ChatReplyDeleteTest.find(chat, "Got it, thanks!") != null, 30000, Duration.ofMillis(50));
        assertTrue(String.valueOf(crashes), crashes.isEmpty());
    }

    @Test
    public void aTextSentInTracelessModeGoesOutAsATracelessMessage() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ActivityController<ChatActivity> chat = ChatReplyDeleteTest.open(s, "g-alice-bob", "Great, ping me with any questions.");
        // the panel's traceless entry
        GroupAppInfo traceless = new GroupAppInfo();
        traceless.setAppUrl("cloudhub://tracelessapp");
        SchemeRouter.openAppItem(traceless);
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = chat.get().findViewById(R.id.chat_bottom_edit_input);
        input.setText("Gone after reading");
        chat.get().findViewById(R.id.chat_bottom_btn_send).performClick();
        ImTestSession.waitFor(() -> s.server.lastLog("message ") != null, 30000);
        JSONObject sent = new JSONObject(s.requestAs("13800000002", "/xuntong/ecLite/convers/msgList.action",
                "{\"groupId\":\"g-alice-bob\",\"count\":1}")).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(sent.toString(), 14, sent.getInt("msgType"));
    }

    /** The index of the drawn row of home's messages list that shows the text, or -1. */
    private static int rowOf(ViewGroup list, String start) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(" | " + start)) {
                return i;
            }
        }
        return -1;
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    /** Whether the chat's message list draws a row with the text. */
    static boolean shows(ChatActivity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(" | " + text + " | ")) {
                return true;
            }
        }
        return false;
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(" | ");
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static int countLog(ImTestSession s, String prefix) {
        int n = 0;
        synchronized (s.server.log) {
            for (String line : s.server.log) {
                if (line.startsWith(prefix)) {
                    n++;
                }
            }
        }
        return n;
    }
}
