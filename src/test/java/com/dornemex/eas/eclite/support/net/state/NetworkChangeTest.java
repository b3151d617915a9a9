package com.dornemex.eas.eclite.support.net.state;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.config.SessionConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/** The connectivity receivers record a lost network and tell the screens of it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    @Before
    public void startLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    @Test
    public void losingTheNetworkIsRecordedAndToldToTheScreens() throws Exception {
        StubServer.startFresh();
        CreateGroupTest.logIn("13800000002", "bob123");
        assertFalse(SessionConfig.isNetworkChanged());

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(NetworkStateReceiver.isNetworkAvailable());
        assertTrue(SessionConfig.isNetworkChanged());
        // The open screens' receivers are told of the change.
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "com.dornemex.xt.net_state".equals(sent.getAction());
        }
        assertTrue(told);
    }
}
