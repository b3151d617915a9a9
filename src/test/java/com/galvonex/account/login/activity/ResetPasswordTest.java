package com.galvonex.account.login.activity;

import static com.galvonex.account.login.activity.RegisterTest.shownDialogTexts;
import static com.galvonex.account.login.activity.SmsCodeLoginTest.openCodeLogin;
import static com.galvonex.account.login.activity.SmsCodeLoginTest.requestCode;
import static com.galvonex.account.login.activity.SmsCodeLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.dornemex.store.prefs.AppPrefs;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * Resetting a password: by phone, the login screen's "forgot password" code screen leads to
 * setting a new password, after which only the new one logs in; by e-mail, the problem dialog's
 * e-mail entry has the stand-in send the reset mail and shows the sent-mail screen.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the app keeps a login in static state: the one that logs in runs last
public class ResetPasswordTest {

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

    /** The forgot-by-e-mail screen as the login screen's problem dialog opens it. */
    private static LoginForgetPasswordActivity openMailReset() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.tv_problem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RegisterTest.clickDialogText(login.getString(R.string.problem_with_email));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginForgetPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void aMailResetSendsTheMailAndShowsTheSentScreen() throws Exception {
        LoginForgetPasswordActivity screen = openMailReset();
        ((EditText) screen.findViewById(R.id.inputName)).setText("carol@northwind.test");
        screen.findViewById(R.id.loginSubmitBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RegisterTest.clickDialogText(screen.getString(R.string.btn_dialog_ok));
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor("the sent-mail screen", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && LoginEmailSentActivity.class.getName().equals(next.getComponent().getClassName())) {
                started.set(next);
            }
            return started.get() != null;
        });
        Intent sent = started.get();
        assertNotNull(server.lastLog("reset mail for carol@northwind.test"));
        LoginEmailSentActivity sentScreen = Robolectric.buildActivity(LoginEmailSentActivity.class, sent).setup().get();
        String hint = ((TextView) sentScreen.findViewById(R.id.tv_hint)).getText().toString();
        assertEquals(sentScreen.getString(R.string.account_42, "carol@northwind.test"), hint);
    }

    @Test
    public void anUnknownMailIsRefusedWithTheStandInsMessage() throws Exception {
        LoginForgetPasswordActivity screen = openMailReset();
        ((EditText) screen.findViewById(R.id.inputName)).setText("nobody@northwind.test");
        screen.findViewById(R.id.loginSubmitBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RegisterTest.clickDialogText(screen.getString(R.string.btn_dialog_ok));
        waitFor("the refusal", () -> shownDialogTexts().contains("No account has this e-mail address"));
        assertNull(server.lastLog("reset mail for"));
    }

    @Test
    public void thePhoneResetLeavesOnlyTheNewPasswordLoggingIn() throws Exception {
        ECRegisterRealActivity screen = openCodeLogin();
        String code = requestCode(screen, "13800000005");
        ((EditText) screen.findViewById(R.id.et_code)).setText(code);
        screen.findViewById(R.id.btn_login_next).performClick();
        waitFor("the set-password screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        ECSetPwdActivity setPwd = Robolectric.buildActivity(ECSetPwdActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) setPwd.findViewById(R.id.password)).setText("erin456");
        setPwd.findViewById(R.id.btn_next).performClick();
        waitFor("the login with the new password", () -> server.lastLog("login 13800000005") != null);

        // the app's own login, once more with the old password: refused
        AtomicReference<NetworkResponse2> answer = new AtomicReference<>();
        LoginHelper.loginWithAccount(setPwd, "", new LoginHelper.LoginCallback() {
            @Override
            public boolean onResultReceived(NetworkResponse2 response) {
                answer.set(response);
                return true;
            }
        }, "", "13800000005", "erin123");
        waitFor("the old password's answer", () -> answer.get() != null);
        assertFalse(answer.get().isSuccess());
        assertNotNull(server.lastLog("login refused for 13800000005"));
    }
}
