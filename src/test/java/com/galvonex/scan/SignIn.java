package com.galvonex.scan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Test support: starts the backend stand-in and the app's IM service as Android would, and signs a
 * seeded user in through the app's own login code, landing on the home screen as the login screen
 * does.
 */
public final class SignIn {

    private SignIn() {
    }

    public static void bindImService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
    }

    /** Idles the main looper until done answers true or thirty seconds pass. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs the user with this phone and password in, lets the home screen take the login as the
     * login screen hands on to it, and answers a plain screen to start the job's screens from.
     */
    public static Activity as(String phone, String password) throws Exception {
        StubServer.startFresh();
        bindImService();
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        final NetworkResponse2[] answer = new NetworkResponse2[1];
        LoginHelper.loginWithAccount(login, "", new LoginHelper.LoginCallback() {
            @Override
            public boolean onResultReceived(NetworkResponse2 response) {
                answer[0] = response;
                return true;
            }
        }, "", phone, password);
        idleUntil(() -> answer[0] != null);
        if (answer[0] == null || !answer[0].isSuccess()) {
            throw new AssertionError("login refused: " + (answer[0] == null ? "no answer" : answer[0].getError()));
        }
        // The home screen's creation marks the login (AppSettings.setLogin); its own screens are
        // another job's, so it is closed again.
        Robolectric.buildActivity(HomeMainFragmentActivity.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
