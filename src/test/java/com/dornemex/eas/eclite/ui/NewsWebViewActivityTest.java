package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.LightAppSession;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.ui.ChatActivity;
import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Opening a light app: the ticket, the page from the stand-in, the title bar, back. */
@RunWith(RobolectricTestRunner.class)
public class NewsWebViewActivityTest {

    @Before
    public void login() throws Exception {
        LightAppSession.loginAs("13800000001", "alice123");
    }

    private NewsWebViewActivity open(String appId, String name) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItem item = new MenuItem();
        item.setAppid(appId);
        item.setName(name);
        LightAppLauncher.openLightApp(host, item);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsWebViewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewsWebViewActivity.class, next).setup().get();
    }

    @Test
    public void aLightAppOpensWithTheUsersTicketAndItsTitleFollowsThePage() throws Exception {
        NewsWebViewActivity activity = open("101", "");
        WebView web = LightAppSession.webViewOf(activity);
        LightAppSession.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/lightapp/101/index.html?ticket="));
        String[] page = LightAppSession.fetch(url);
        assertEquals("200", page[0]);
        assertTrue(page[1], page[1].contains("Alice Chen"));

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Expense Report");
        assertEquals("Expense Report", activity.getTitleBar().getTopTitle());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        NewsWebViewActivity again = open("102", "Leave Request");
        assertEquals("Leave Request", again.getTitleBar().getTopTitle());
        again.getTitleBar().getBtn_close().performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPageWithoutItsAppsTicketIsRefused() throws Exception {
        NewsWebViewActivity activity = open("101", "Expense Report");
        WebView web = LightAppSession.webViewOf(activity);
        LightAppSession.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String ticket = shadowOf(web).getLastLoadedUrl().replaceAll(".*ticket=", "");
        assertEquals("403", LightAppSession.fetch("http://127.0.0.1:18080/lightapp/102/index.html?ticket=" + ticket)[0]);
        assertEquals("403", LightAppSession.fetch("http://127.0.0.1:18080/lightapp/101/index.html?ticket=forged")[0]);
        assertTrue(StubServer.get().lastLog("ticket refused") != null);
    }

    @Test
    public void anAppTheStandInDoesNotKnowShowsTheRefreshView() throws Exception {
        NewsWebViewActivity activity = open("999", "Nothing");
        View refresh = activity.findViewById(R.id.layout_refresh);
        LightAppSession.waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        WebView web = LightAppSession.webViewOf(activity);
        assertEquals(null, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theServiceButtonOpensTheChatOfTheAppsServiceAccountAndAnAppWithoutOneShowsNone() throws Exception {
        // the chat sends through the IM link, which this login opens
        ImTestSession.login("13800000001", "alice123");
        NewsWebViewActivity without = open("101", "Expense Report");
        LightAppSession.waitFor(() -> StubServer.get().lastLog("service account of app 101: none") != null);
        NewsWebViewActivity with = open("102", "Leave Request");
        View service = with.getTitleBar().getTopRightBtn();
        LightAppSession.waitFor(() -> service.getVisibility() == View.VISIBLE && service.hasOnClickListeners());
        View none = without.getTitleBar().getTopRightBtn();
        assertEquals(View.INVISIBLE, none.getVisibility());

        service.performClick();
        Intent chat = shadowOf(with).getNextStartedActivity();
        while (chat != null && chat.getComponent() == null) {
            chat = shadowOf(with).getNextStartedActivity();
        }
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("XT-hr", chat.getStringExtra("userId"));
        assertEquals("HR Notices", chat.getStringExtra("title"));
        assertEquals("leave-help", chat.getStringExtra("intent_eventdata_from_customer_service"));

        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        LightAppSession.waitFor(() -> StubServer.get().lastLog("to public account XT-hr from u1") != null);
        String event = StubServer.get().lastLog("to public account XT-hr from u1");
        assertTrue(event, event.contains("msgType 9") && event.contains("{\"eventKey\":\"click\",\"eventData\":\"leave-help\"}"));
    }
}
