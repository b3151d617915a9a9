package com.melvenix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.client.IMClient;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.activity.SwitchCompanyActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SchemeRouterTest {

    @Before
    public void logInFromTheLoginScreen() throws Exception {
        StubServer.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_number)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("alice123");
        login.findViewById(R.id.btn_login_next).performClick();
        assertEquals(HomeMainFragmentActivity.class.getName(), next(login).getComponent().getClassName());
    }

    private static Intent next(Activity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** The next screen started, past any permission request (an intent with no component). */
    private static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent next = next(activity);
        while (next != null && next.getComponent() == null) {
            next = next(activity);
        }
        return next;
    }

    /** Starts the app with the link, as the launcher's intent filter hands it in, and opens home with it. */
    private static Activity homeOpenedBy(String link) throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent home = next(start);
        assertEquals(HomeMainFragmentActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(link, home.getDataString());
        return Robolectric.buildActivity(HomeMainFragmentActivity.class, home).setup().get();
    }

    @Test
    public void aPersonLinkOpensThatPersonFromTheStart() throws Exception {
        Intent person = next(homeOpenedBy("cloudhub://personinfo?id=u2"));
        assertEquals(XTUserInfoFragmentNewActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("u2", person.getStringExtra("userId"));
    }

    @Test
    public void aChatLinkOpensThatChatOnceTheConversationsAreSynced() throws Exception {
        IMClient.getInstance().connect();
        ImTestSession.waitFor(() -> Cache.loadGroup("g-alice-bob") != null, 30000);
        Intent chat = nextScreen(homeOpenedBy("cloudhub://chat?groupId=g-alice-bob"));
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g-alice-bob", chat.getStringExtra("groupId"));
    }

    @Test
    public void aLightAppLinkOpensThatApp() throws Exception {
        Intent app = nextScreen(homeOpenedBy("cloudhub://lightapp?appid=102"));
        assertEquals(NewsWebViewActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("102", ((MenuItem) app.getSerializableExtra("extra_xtmenu")).getAppid());
    }

    @Test
    public void aLinkForAnotherCompanyWaitsBehindTheLoginAndSwitchesToItAfter() throws Exception {
        LogoutHelper.logout(RuntimeEnvironment.getApplication());
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("cloudhub://start?userId=u2&eid=10233"))).setup().get();
        Intent toLogin = next(start);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_number)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("bob123");
        login.findViewById(R.id.btn_login_next).performClick();
        Intent after = nextScreen(login);
        assertEquals(SwitchCompanyActivity.class.getName(), after.getComponent().getClassName());
        assertEquals("10233", after.getStringExtra("networkid"));
    }

    @Test
    public void aPersonLinkOpenedWhileLoggedOutOpensThatPersonAfterTheLogin() throws Exception {
        LogoutHelper.logout(RuntimeEnvironment.getApplication());
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("cloudhub://personinfo?id=u4"))).setup().get();
        Intent toLogin = next(start);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // the login screen offers the last user (Alice), who types her password
        ((EditText) login.findViewById(R.id.password)).setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        Intent home = nextScreen(login);
        assertEquals(HomeMainFragmentActivity.class.getName(), home.getComponent().getClassName());
        Intent person = next(Robolectric.buildActivity(HomeMainFragmentActivity.class, home).setup().get());
        assertEquals(XTUserInfoFragmentNewActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("u4", person.getStringExtra("userId"));
    }

    @Test
    public void anUnknownLinkOpensHomeAndNothingElse() throws Exception {
        Activity home = homeOpenedBy("cloudhub://nosuchpage?x=1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent other = shadowOf(home).getNextStartedActivity();
        assertNull(other == null ? null : other.getComponent());
    }

    @Test
    public void anUnknownLinkIsReportedUnhandledOnce() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> results = new ArrayList<>();
        SchemeRouter.routeUri(host, "cloudhub://nosuchpage?x=1", null, results::add);
        assertEquals("[false]", results.toString());
    }
}
