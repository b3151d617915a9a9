package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.xuntong.lightapp.runtime.LightAppSession;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.ui.ChatActivity;
import com.hqy.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.NewMsgFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * Public accounts: the followed ones listed, following one, opening its chat with its menu, unfollowing;
 * the home drawer's customer-service entry opens the feedback account's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicSubscriptionActivityTest {

    @Before
    public void login() throws Exception {
        LightAppSession.loginAs("13800000002", "bob123");
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView shown(Activity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        try {
            LightAppSession.waitFor(() -> {
                for (int id : new int[]{R.id.recyclerview, R.id.add_subscription_list}) {
                    if (activity.findViewById(id) != null) {
                        layOut(activity.findViewById(id));
                    }
                }
                return withText(root, text) != null;
            });
        } catch (AssertionError e) {
            StringBuilder texts = new StringBuilder();
            dump(root, texts);
            for (Person p : com.dornemex.eas.eclite.cache.Cache.getSubscribedPublicAccounts(0)) {
                texts.append(" cached:").append(p.id).append('/').append(p.name);
            }
            throw new AssertionError("no " + text + " in " + texts, e);
        }
        return withText(root, text);
    }

    /** Lays the list out as a frame of the screen would. */
    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static void dump(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the tile's icon (the tile's listener is on it). */
    private static void clickTile(TextView title) {
        ((View) title.getParent()).findViewById(R.id.image_view).performClick();
    }

    private static Intent next(Activity activity, Class<?> expected) throws Exception {
        Intent[] found = new Intent[1];
        LightAppSession.waitFor(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            while (i != null && i.getComponent() == null) {
                i = shadowOf(activity).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        assertEquals(expected.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    @Test
    public void aPublicAccountIsFollowedOpenedAndUnfollowed() throws Exception {
        PublicSubscriptionActivity grid = Robolectric.buildActivity(PublicSubscriptionActivity.class).setup().get();
        shown(grid, "HR Notices");
        assertEquals(null, withText(grid.getWindow().getDecorView(), "Northwind News"));

        clickTile(shown(grid, grid.getString(R.string.ext_170)));
        Intent addIntent = next(grid, AddPublicSubscriptionActivity.class);
        AddPublicSubscriptionActivity add = Robolectric.buildActivity(AddPublicSubscriptionActivity.class, addIntent).setup().get();
        shown(add, "Northwind News");
        ListView list = add.findViewById(R.id.add_subscription_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent infoIntent = next(add, PublicInfoActivity.class);
        PublicInfoActivity info = Robolectric.buildActivity(PublicInfoActivity.class, infoIntent).setup().get();
        TextView follow = info.findViewById(R.id.public_info_subscribe);
        assertEquals("Subscribe", follow.getText().toString());
        follow.performClick();
        LightAppSession.waitFor(() -> "Unsubscribe".equals(follow.getText().toString()));
        assertEquals("public accounts of u2: [XT-news]", StubServer.get().lastLog("public accounts of u2"));

        shadowOf(add).receiveResult(infoIntent, Activity.RESULT_OK, null);
        shadowOf(grid).receiveResult(addIntent, Activity.RESULT_OK, null);
        clickTile(shown(grid, "Northwind News"));
        Intent chat = next(grid, ChatActivity.class);
        assertEquals("XT-news", chat.getStringExtra("userId"));
        List<MenuItem> menu = (List<MenuItem>) chat.getSerializableExtra("menu");
        assertEquals("101", menu.get(0).getAppid());
        // the chat's menu bar: a tap on a page item opens its light app, a menu shows its items
        ChatActivity open = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ((View) withText(open.getWindow().getDecorView(), "Expenses").getParent()).performClick();
        assertEquals("101", ((MenuItem) next(open, NewsWebViewActivity.class).getSerializableExtra("extra_xtmenu")).getAppid());
        Thread.sleep(1000); // the screen drops a start of the same screen within 900 ms of the last
        ((View) withText(open.getWindow().getDecorView(), "More").getParent()).performClick();
        View popup = shadowOf(open.getApplication()).getLatestPopupWindow().getContentView();
        withText(popup, "Leave").performClick();
        assertEquals("102", ((MenuItem) next(open, NewsWebViewActivity.class).getSerializableExtra("extra_xtmenu")).getAppid());

        Intent profile = new Intent(grid, PublicInfoActivity.class).putExtra("userId", "XT-news")
                .putExtra("header", (Person) chat.getSerializableExtra("header")).putExtra("isFromChat", true);
        PublicInfoActivity again = Robolectric.buildActivity(PublicInfoActivity.class, profile).setup().get();
        TextView unfollow = again.findViewById(R.id.public_info_subscribe);
        assertEquals("Unsubscribe", unfollow.getText().toString());
        unfollow.performClick();
        LightAppSession.waitFor(() -> "Subscribe".equals(unfollow.getText().toString()));
        assertEquals("public accounts of u2: []", StubServer.get().lastLog("public accounts of u2"));

        // The company's account is followed by everyone: its profile offers no unfollow.
        Person hr = null;
        for (Person p : com.dornemex.eas.eclite.cache.Cache.getSubscribedPublicAccounts(0)) {
            hr = "XT-hr".equals(p.id) ? p : hr;
        }
        assertEquals(0, hr.canUnsubscribe);
        Intent company = new Intent(grid, PublicInfoActivity.class).putExtra("userId", "XT-hr").putExtra("header", hr);
        PublicInfoActivity hrInfo = Robolectric.buildActivity(PublicInfoActivity.class, company).setup().get();
        assertEquals(View.GONE, hrInfo.findViewById(R.id.public_info_subscribe).getVisibility());
    }

    @Test
    public void aFollowedAccountsMessageArrivesInTheMessagesList() throws Exception {
        ImTestSession s = ImTestSession.login("13800000002", "bob123");
        s.requestAs("13800000002", "/xuntong/ecLite/convers/pubacct/subscribePublicAccount.action",
                "{\"id\":\"XT-news\",\"data\":1}");
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class,
                new Intent(s.start, HomeMainFragmentActivity.class)).setup().get();
        android.widget.GridView footer = home.findViewById(R.id.footer_grid_menu);
        ImTestSession.waitFor(() -> footer.getAdapter().getCount() > 0, 30000);
        footer.getAdapter().getView(0, null, footer).performClick();
        NewMsgFragment msgs = (NewMsgFragment) home.getSupportFragmentManager()
                .findFragmentByTag(home.getString(R.string.footer_menu_message));
        StringBuilder rows = new StringBuilder();
        ImTestSession.waitFor(() -> {
            rows.setLength(0);
            dump(msgs.listView, rows);
            return rows.toString().contains("[Bob Li]") || rows.toString().contains("[Alice Chen]");
        }, 30000, Duration.ofMillis(100));

        // the account's editor publishes; the follower's IM link hears of it and the list shows it
        assertEquals("200", LightAppSession.fetch("http://127.0.0.1:" + StubServer.PORT
                + "/pubacc-publish/XT-news?text=Weekly%20news%20is%20out")[0]);
        try {
            ImTestSession.waitFor(() -> {
                rows.setLength(0);
                dump(msgs.listView, rows);
                // the account's row: its name, the time, the message and one unread
                return rows.toString().matches(".*\\[Northwind News]\\[]\\[[^]]*]\\[Weekly news is out]\\[1].*");
            }, 30000, Duration.ofMillis(100));
        } catch (AssertionError e) {
            throw new AssertionError("list: " + rows + " log: " + StubServer.get().lastLog("websocket push to u2"), e);
        }
    }

    @Test
    public void theDrawersCustomerServiceEntryOpensTheFeedbackAccountsChat() throws Exception {
        ImTestSession s = ImTestSession.login("13800000002", "bob123");
        // the home screen opens offline, so it fetches no public-account list, and the network comes
        // back: the entry looks the account up on the stand-in (publicAccountsInfo)
        ConnectivityManager cm = (ConnectivityManager) s.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class,
                new Intent(s.start, HomeMainFragmentActivity.class)).setup().get();
        shadowOf(cm).setActiveNetworkInfo(online);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        android.widget.GridView footer = home.findViewById(R.id.footer_grid_menu);
        ImTestSession.waitFor(() -> footer.getAdapter().getCount() > 0, 30000);
        footer.getAdapter().getView(0, null, footer).performClick();
        NewMsgFragment msgs = (NewMsgFragment) home.getSupportFragmentManager()
                .findFragmentByTag(home.getString(R.string.footer_menu_message));
        ImTestSession.waitFor(() -> msgs.getView() != null, 30000);

        // the title's photo opens the drawer; customer service is its first entry
        msgs.titleBar.getTitleIcon().performClick();
        android.support.v4.widget.DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                drawer.getWidth(), drawer.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        ImTestSession.waitFor(() -> {
            home.getWindow().getDecorView().draw(frame); // the drawer's slide moves on as frames are drawn
            return drawer.isDrawerOpen(home.findViewById(R.id.nav_view));
        }, 30000, Duration.ofMillis(20));
        View service = ((LinearLayout) home.findViewById(R.id.ll_entries)).getChildAt(0);
        assertEquals(home.getString(R.string.fag_myself_ll_service_left_text),
                ((TextView) service.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, service.getVisibility());
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens the login started before the home screen
        }
        service.performClick();

        Intent chat = next(home, ChatActivity.class);
        assertEquals("XT-10000", chat.getStringExtra("userId"));
        assertEquals("Customer Service", chat.getStringExtra("title"));
        ChatActivity open = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        EditText input = open.findViewById(R.id.chat_bottom_edit_input);
        input.setText("The app logs me out every morning");
        open.findViewById(R.id.chat_bottom_btn_send).performClick();
        assertEquals("public accounts info for u2: [\"XT-10000\"] found 1", StubServer.get().lastLog("public accounts info"));
        LightAppSession.waitFor(() -> StubServer.get().lastLog("to public account XT-10000 from u2") != null);
        assertTrue(StubServer.get().lastLog("message "),
                StubServer.get().lastLog("message ").endsWith(" in XT-10000-u2 from u2: The app logs me out every morning"));
    }
}
