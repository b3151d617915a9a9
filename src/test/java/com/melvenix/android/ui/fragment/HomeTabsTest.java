package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.ui.ChatActivity;
import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** The home screen after login: the messages tab draws the user's conversations, the drawer the user. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /** The shown texts of a view and its children, joined with " | ". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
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

    /**
     * The texts of the drawn list row that shows the conversation's name. When no drawn row shows it,
     * the list scrolls on by half its height (back to the top from its end), as a user looks for it.
     */
    static String row(AbsListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            String t = texts(list.getChildAt(i));
            if (t.startsWith(name + " | ")) {
                return t;
            }
        }
        if (list.canScrollList(1)) {
            list.scrollListBy(list.getHeight() / 2);
        } else {
            list.setSelection(0);
        }
        return "";
    }

    /** Taps the footer's first tab and returns home's messages tab. */
    static NewMsgFragment messagesTab(HomeMainFragmentActivity home) throws Exception {
        GridView footer = home.findViewById(R.id.footer_grid_menu);
        ImTestSession.waitFor(() -> footer.getAdapter().getCount() > 0, 30000);
        footer.getAdapter().getView(0, null, footer).performClick();
        return (NewMsgFragment) home.getSupportFragmentManager()
                .findFragmentByTag(home.getString(R.string.footer_menu_message));
    }

    /** Taps the named conversation's row and opens the chat that it starts. */
    static ActivityController<ChatActivity> openChat(HomeMainFragmentActivity home, NewMsgFragment msgs, String name) throws Exception {
        for (int i = 0; i < msgs.listView.getChildCount(); i++) {
            if (texts(msgs.listView.getChildAt(i)).startsWith(name + " | ")) {
                int position = msgs.listView.getFirstVisiblePosition() + i;
                msgs.listView.performItemClick(msgs.listView.getChildAt(i), position, msgs.listView.getItemIdAtPosition(position));
            }
        }
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && !ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        return Robolectric.buildActivity(ChatActivity.class, next).setup();
    }

    @Test
    public void theMessagesTabDrawsTheConversationsAndTheDrawerTheUser() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class,
                new Intent(s.start, HomeMainFragmentActivity.class)).setup().get();
        NewMsgFragment msgs = messagesTab(home);
        ImTestSession.waitFor(() -> row(msgs.listView, "Sales Team").contains("The weekly meeting moves to Friday."),
                30000, Duration.ofMillis(100));
        assertTrue(row(msgs.listView, "Bob Li"),
                row(msgs.listView, "Bob Li").matches("Bob Li \\| [^|]+ \\| Great, ping me with any questions\\. \\| 1 \\| "));

        // a message Bob sends reaches the drawn row, with one more unread
        s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                "{\"toUserId\":\"u1\",\"content\":\"Are you free at three?\",\"msgType\":2,\"clientMsgId\":\"b-1\"}");
        ImTestSession.waitFor(() -> row(msgs.listView, "Bob Li").contains("Are you free at three? | 2 | "),
                30000, Duration.ofMillis(100));

        // the title's photo opens the drawer with the user's name and company
        msgs.titleBar.getTitleIcon().performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        Canvas frame = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        ImTestSession.waitFor(() -> {
            home.getWindow().getDecorView().draw(frame); // the drawer's slide moves on as frames are drawn
            return drawer.isDrawerOpen(home.findViewById(R.id.nav_view));
        }, 30000, Duration.ofMillis(50));
        assertEquals("Alice Chen", ((TextView) home.findViewById(R.id.tv_nav_customer_name)).getText().toString());
        assertEquals("Northwind Trading", ((TextView) home.findViewById(R.id.tv_nav_customer_company)).getText().toString());
    }

    @Test
    public void theMessagesTabShowsTheOfflineBannerWhileTheNetworkIsDown() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // the user touches the screen
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class,
                new Intent(s.start, HomeMainFragmentActivity.class)).setup().get();
        NewMsgFragment msgs = messagesTab(home);
        ImTestSession.waitFor(() -> msgs.getView() != null, 30000);
        View banner = msgs.listView.findViewById(R.id.quick_network_failed);
        assertEquals(View.GONE, banner.getVisibility());

        // the network drops: the system's broadcast reaches the app's receiver, which tells the tab;
        // the banner at the list's top shows its words
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ImTestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return banner.isShown() && banner.getHeight() > 0;
        }, 30000);
        assertEquals(home.getString(R.string.ext_269), ((TextView) banner).getText().toString());

        // it comes back: the banner hides again
        shadowOf(cm).setActiveNetworkInfo(online);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ImTestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return banner.getVisibility() == View.GONE;
        }, 30000);
    }

    @Test
    public void anUnsentInputShowsAsADraftOnItsConversationsRow() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class,
                new Intent(s.start, HomeMainFragmentActivity.class)).setup().get();
        NewMsgFragment msgs = messagesTab(home);
        ImTestSession.waitFor(() -> row(msgs.listView, "Sales Team").contains("The weekly meeting moves to Friday."),
                30000, Duration.ofMillis(100));

        // the row opens its chat, where the user types and leaves without sending
        ActivityController<ChatActivity> chat = openChat(home, msgs, "Sales Team");
        ImTestSession.waitFor(() -> chat.get().findViewById(R.id.chat_bottom_edit_input) != null, 30000);
        ((EditText) chat.get().findViewById(R.id.chat_bottom_edit_input)).setText("Prices for March");
        chat.pause().stop().destroy();
        ImTestSession.waitFor(() -> row(msgs.listView, "Sales Team").contains("[Draft] Prices for March | "),
                30000, Duration.ofMillis(100));
    }

    @Test
    public void aReadConversationsRowShowsNoUnreadBadge() throws Exception {
        ImTestSession s = ImTestSession.login("13800000005", "erin123");
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class,
                new Intent(s.start, HomeMainFragmentActivity.class)).setup().get();
        NewMsgFragment msgs = messagesTab(home);
        ImTestSession.waitFor(() -> msgs.getView() != null, 30000);

        // David writes to Erin: his row shows one unread
        s.requestAs("13800000004", "/xuntong/ecLite/convers/send.action",
                "{\"toUserId\":\"u5\",\"content\":\"Can we move the demo to Monday?\",\"msgType\":2,\"clientMsgId\":\"d-1\"}");
        ImTestSession.waitFor(() -> row(msgs.listView, "David Zhao").endsWith("Can we move the demo to Monday? | 1 | "),
                30000, Duration.ofMillis(100));

        // she opens his chat, reads it and goes back: the row shows no badge
        ActivityController<ChatActivity> chat = openChat(home, msgs, "David Zhao");
        ImTestSession.waitFor(() -> s.server.lastLog("read single-u4-u5 ") != null, 30000, Duration.ofMillis(50));
        chat.get().onBackPressed();
        chat.pause().stop().destroy();
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("single-u4-u5", null).unreadCount == 0, 30000);
        ImTestSession.waitFor(() -> row(msgs.listView, "David Zhao").matches("David Zhao \\| [^|]+ \\| Can we move the demo to Monday\\? \\| "),
                30000, Duration.ofMillis(100));
    }
}
