package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.melvenix.android.ui.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** What the files tests share: logging in from the app's start, and waiting for answers. */
public final class FilesSession {

    private FilesSession() {
    }

    /** Binds the IM service that the application binds at its start, in the test's process. */
    public static void bindIm() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
    }

    /** Logs in through the app's own login code, from its start screen. */
    public static void logInAs(String phone, String password) throws Exception {
        bindIm();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final AtomicReference<NetworkResponse2> answer = new AtomicReference<>();
        LoginHelper.loginWithAccount(start, "", new LoginHelper.LoginCallback() {
            @Override
            public boolean onResultReceived(NetworkResponse2 response) {
                answer.set(response);
                return true;
            }
        }, "10109", phone, password);
        waitFor(() -> answer.get() != null);
        assertTrue("no login answer", answer.get() != null);
        assertTrue(String.valueOf(answer.get().getError()), answer.get().isSuccess());
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

}
