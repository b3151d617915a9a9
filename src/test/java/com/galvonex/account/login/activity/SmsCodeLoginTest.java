package com.galvonex.account.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.melvenix.android.prefs.UserPrefs;
import com.galvonex.imsdk.mars.service.MarsServiceNative;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Logging in by SMS code: the login screen's "forgot password" link opens the code screen
 * (ECRegisterRealActivity in its code-login mode), the stand-in logs the code it "sends", and
 * the code signs the user in and leads on to setting a password.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the app keeps a login in static state: the one that logs in runs last
public class SmsCodeLoginTest {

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

    /** The code screen, opened by the login screen's "forgot password" link. */
    static ECRegisterRealActivity openCodeLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.trouble_logging_click).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ECRegisterRealActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ECRegisterRealActivity.class, intent).setup().get();
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: "
                        + ShadowToast.getTextOfLatestToast() + "; stand-in log: " + StubServer.get().log);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start the screen, passing over the ones it started before. */
    static Intent nextStarted(Class<?> screen) throws InterruptedException {
        java.util.concurrent.atomic.AtomicReference<Intent> found = new java.util.concurrent.atomic.AtomicReference<>();
        waitFor(screen.getSimpleName(), () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Types the phone, asks for a code and returns the code the stand-in logged for it. */
    static String requestCode(Activity screen, String phone) throws InterruptedException {
        return requestCode(screen, phone, phone);
    }

    /** The same, for a phone that the screen sends as sentAs (with its country code). */
    static String requestCode(Activity screen, String typed, String sentAs) throws InterruptedException {
        StubServer server = StubServer.get();
        String phone = sentAs;
        ((EditText) screen.findViewById(R.id.et_number)).setText(typed);
        final TextView getCode = screen.findViewById(R.id.reg_phone_number_txt);
        getCode.performClick();
        waitFor("the code", () -> server.lastLog("code for " + phone) != null);
        String line = server.lastLog("code for " + phone);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    @Test
    public void theLoggedCodeLogsTheUserInAndLeadsToSettingAPassword() throws Exception {
        ECRegisterRealActivity screen = openCodeLogin();
        String code = requestCode(screen, "13800000002");
        TextView getCode = screen.findViewById(R.id.reg_phone_number_txt);
        waitFor("the countdown", () -> getCode.getText().toString().startsWith("Resend in"));

        ((EditText) screen.findViewById(R.id.et_code)).setText(code);
        screen.findViewById(R.id.btn_login_next).performClick();
        waitFor("the set-password screen", () -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ECSetPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000002", next.getStringExtra("mPhone"));
        assertEquals(code, next.getStringExtra("mCheckCode"));
        // the code's answer is the login: the app now signs with a token the stand-in issued to Bob
        assertEquals("u2", server.state().sessions.get(UserPrefs.getToken()).user.id);
    }

    @Test
    public void anArrivingSmsLeavesTheCodeScreenResponsive() throws Exception {
        ECVerificationCodeActivity screen = Robolectric.buildActivity(ECVerificationCodeActivity.class).setup().get();
        Uri sms = Uri.parse("content://sms/inbox");
        waitFor("the SMS watch", () -> !shadowOf(screen.getContentResolver()).getContentObservers(sms).isEmpty());
        Thread arrival = new Thread(() -> screen.getContentResolver().notifyChange(sms, null));
        arrival.start();
        arrival.join();
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    @Test
    public void aWrongCodeIsRefusedWithTheStandInsMessage() throws Exception {
        ECRegisterRealActivity screen = openCodeLogin();
        String code = requestCode(screen, "13800000003");
        ((EditText) screen.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.btn_login_next).performClick();
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The verification code is wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anExpiredCodeIsRefused() throws Exception {
        ECRegisterRealActivity screen = openCodeLogin();
        String code = requestCode(screen, "13800000003");
        System.setProperty("stub.codeLifeMs", "0");
        try {
            Thread.sleep(5);
            ((EditText) screen.findViewById(R.id.et_code)).setText(code);
            screen.findViewById(R.id.btn_login_next).performClick();
            waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        } finally {
            System.clearProperty("stub.codeLifeMs");
        }
        assertEquals("The verification code has expired", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void resendWaitsOutTheCountdown() throws Exception {
        ECRegisterRealActivity screen = openCodeLogin();
        requestCode(screen, "13800000004");
        TextView getCode = screen.findViewById(R.id.reg_phone_number_txt);
        waitFor("the countdown", () -> getCode.getText().toString().startsWith("Resend in"));

        // while it counts, a tap asks for nothing
        int logged = server.log.size();
        getCode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals(logged, server.log.size());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(62));
        assertEquals(screen.getString(R.string.login_resend_sms), getCode.getText().toString());
        getCode.performClick();
        waitFor("the second code", () -> server.log.size() > logged);
        assertTrue(server.log.get(server.log.size() - 1).startsWith("code for 13800000004"));
        waitFor("the countdown again", () -> getCode.getText().toString().startsWith("Resend in"));

        // no code at all: the help link explains
        screen.findViewById(R.id.contct_login_checkcode_receive_help).performClick();
        assertEquals(LoginCheckCodeHelpActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
