package com.galvonex.account.login.activity;

import static com.galvonex.account.login.activity.SmsCodeLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dornemex.account.login.LoginHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.account.login.fragment.XTLoginFragment;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.activity.ShowTrustedDeviceListActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.FeatureSettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * Logging out from the me tab's settings: the stand-in drops the session, the app drops its
 * token, the login screen opens on the remembered account, and the next start routes to login.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        // the app keeps a login in static state across tests: each starts logged out, as a first run
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    @Test
    public void logoutDropsTheTokenOnBothSidesAndTheStartRoutesToLogin() throws Exception {
        // logged in through the app's own login request, as the login screen does
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AtomicReference<NetworkResponse2> answer = new AtomicReference<>();
        LoginHelper.loginWithAccount(login, "", new LoginHelper.LoginCallback() {
            @Override
            public boolean onResultReceived(NetworkResponse2 response) {
                answer.set(response);
                return true;
            }
        }, "", "13800000001", "alice123");
        waitFor("the login", () -> answer.get() != null);
        assertTrue(answer.get().isSuccess());
        AppPrefs.getInstance().putString("login_user_name", "13800000001"); // as the login screen does on success
        String openToken = AppPrefs.getInstance().getOpenToken();
        assertNotNull(server.state().sessions.get(openToken));

        // the me tab's settings: log out
        FeatureSettingFragment settings = Robolectric.buildActivity(FeatureSettingFragment.class).setup().get();
        settings.findViewById(R.id.layout_logout).performClick();
        waitFor("the login screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        assertNotNull(server.lastLog("logout u1"));
        assertFalse(server.state().sessions.containsKey(openToken));
        assertEquals("", String.valueOf(UserPrefs.getToken()).replace("null", ""));

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(XTLoginFragment.class.getSimpleName(), next.getStringExtra("extra_show_fagment"));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) again.findViewById(R.id.login_name)).getText().toString().contains("Alice Chen"));

        // a screen still open on the old session: the stand-in refuses it, and the screen says so
        ShowTrustedDeviceListActivity stale = Robolectric.buildActivity(ShowTrustedDeviceListActivity.class).setup().get();
        waitFor("the refusal", () -> server.lastLog("refused (no valid token) /openaccess/tokenauth/getTrustedDevice") != null
                && RegisterTest.shownDialogTexts().contains("token is missing or no longer valid"));

        // the next start goes to the login screen, not the guide or home
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
