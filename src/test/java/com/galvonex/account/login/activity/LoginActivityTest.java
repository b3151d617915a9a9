package com.galvonex.account.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.util.Pair;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.account.login.LoginHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.store.prefs.ChatManager;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.hqy.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The password login on the login screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
    }

    /** Idles the main looper until the activity starts another one, or the time is up. */
    static Intent waitForNextActivity(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static LoginActivity fillInAndLogIn(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_number)).setText(account);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btn_login_next).performClick();
        return activity;
    }

    @Test
    public void aSeededUsersPhoneAndPasswordLogInAndHomeShowsTheUserCompanyAndTabs() throws Exception {
        LoginActivity login = fillInAndLogIn("13800000001", "alice123");
        Intent next = waitForNextActivity(login, 30000);
        assertNotNull("nothing opened after the login; stand-in log: " + server.log, next);
        assertEquals(HomeMainFragmentActivity.class.getName(), next.getComponent().getClassName());

        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, next).setup().get();
        idleFor(1000);
        assertEquals("Alice Chen", ((TextView) home.findViewById(R.id.tv_nav_customer_name)).getText().toString());
        assertEquals("Northwind Trading", ((TextView) home.findViewById(R.id.tv_nav_customer_company)).getText().toString());

        // The footer holds the code's tabs (messages, app centre, colleagues); each opens its page.
        GridView footer = (GridView) home.findViewById(R.id.footer_grid_menu);
        java.util.Set<String> pages = new java.util.HashSet<>();
        for (int i = 0; i < footer.getAdapter().getCount(); i++) {
            footer.getAdapter().getView(i, null, footer).performClick();
            // a tap counts once its 300 ms double-tap window has passed
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
            idleFor(200);
            Fragment shown = null;
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    shown = f;
                }
            }
            assertNotNull("tab " + i + " shows no page", shown);
            pages.add(shown.getClass().getSimpleName());
        }
        assertEquals(pages.toString(), footer.getAdapter().getCount(), pages.size());
        assertTrue(pages.toString(), pages.contains("NewMsgFragment") && pages.contains("WorkBenchFragment"));
    }

    @Test
    public void aSeededUsersEmailLogsInThroughTheEmailLoginType() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.iv_more).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (((Pair<?, ?>) types.getAdapter().getItem(i)).first.equals(R.string.login_type_email)) {
                types.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        View email = login.getSupportFragmentManager().findFragmentByTag("EmailLoginFragment").getView();
        ((EditText) email.findViewById(R.id.et_number)).setText("bob@northwind.test");
        ((EditText) email.findViewById(R.id.password)).setText("bob123");
        // the company that an earlier user left stored, which Bob is not a member of
        ChatManager.getInstance().setEid("10233");
        email.findViewById(R.id.btn_login_next).performClick();
        Intent next = waitForNextActivity(login, 30000);
        assertNotNull("nothing opened after the login; stand-in log: " + server.log, next);
        assertEquals(HomeMainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10109", server.state().findUser("13800000002").eid);
        assertEquals("10109", CurrentUser.get().open_eid);
    }

    @Test
    public void aWrongPasswordShowsTheRefusalAndStaysAndAnEmptyFieldSendsNothing() throws Exception {
        LoginActivity login = fillInAndLogIn("13800000001", "wrong-password");
        Intent next = waitForNextActivity(login, 3000);
        assertNull(next);
        assertEquals("login refused for 13800000001", server.lastLog("login refused"));
        assertFalse(login.isFinishing());

        server.log.clear();
        LoginActivity empty = fillInAndLogIn("13800000001", "");
        assertNull(waitForNextActivity(empty, 1000));
        assertEquals(empty.getString(R.string.account_toast_2), ShadowToast.getTextOfLatestToast());
        empty = fillInAndLogIn("", "alice123");
        assertNull(waitForNextActivity(empty, 1000));
        assertEquals(empty.getString(R.string.toast_error_phone_number_can_not_empty), ShadowToast.getTextOfLatestToast());
        assertNull("a login went out: " + server.log, server.lastLog("POST /openaccess/user/login"));
    }

    @Test
    public void aLoginGivenACompanyLogsIntoThatCompany() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final NetworkResponse2[] answer = new NetworkResponse2[1];
        LoginHelper.loginWithAccount(login, "", new LoginHelper.LoginCallback() {
            @Override
            public boolean onResultReceived(NetworkResponse2 response) {
                answer[0] = response;
                return true;
            }
        }, "10233", "13800000001", "alice123");
        for (long end = System.currentTimeMillis() + 30000; answer[0] == null && System.currentTimeMillis() < end; ) {
            idleFor(20);
        }
        assertTrue(answer[0].isSuccess());
        assertEquals("10233", ChatManager.getInstance().getEid());
    }
}
