package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.guide.GuideActivity;
import com.galvonex.ui.activity.DataMigrateActivity;
import com.galvonex.utils.DbMigrationHelper;
import com.hqy.yzj.R;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The app keeps its preferences in static fields, which outlive a test in this JVM: each test
     * starts logged out (as the app logs out) and with no account remembered.
     */
    @Before
    public void startLoggedOut() {
        bindImService();
        LogoutHelper.logout(RuntimeEnvironment.getApplication());
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    /** Binds the IM service the application binds at its start, as Android would. */
    private static void bindImService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
    }

    /** Idles the main looper until the activity starts another one (30 s at most). */
    private static Intent nextActivity(android.app.Activity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** Logs a seeded user in on the login screen, as a user would, and waits for home to be started. */
    private static void logIn(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login_next).performClick();
        assertEquals(HomeMainFragmentActivity.class.getName(), nextActivity(login).getComponent().getClassName());
    }

    private static String startAndGetNext(Intent intent) throws InterruptedException {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        Intent next = nextActivity(activity);
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    @Test
    public void theAppStartsWithTheManifestsHostAndTheLauncherOpensTheGuide() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MelvenixApplication);
        assertEquals("http://127.0.0.1:18080", ServerConfig.host);
        // The IM service the application binds to at its start runs in the test's process.
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRememberedAccountWithoutTokenOpensTheLoginScreen() throws Exception {
        AppPrefs.getInstance().putString("login_user_name", "13800000001");
        assertEquals(LoginActivity.class.getName(), startAndGetNext(null));
    }

    @Test
    public void loggedInTheStartOpensHomeOnceContactsAreSynced() throws Exception {
        StubServer.startFresh();
        logIn("13800000001", "alice123");
        for (long end = System.currentTimeMillis() + 30000; DbMigrationHelper.needsDbMigration()
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(DbMigrationHelper.needsDbMigration());
        assertEquals(HomeMainFragmentActivity.class.getName(), startAndGetNext(null));
    }

    @Test
    public void loggedInWithAnEmptyPersonCacheTheStartMigratesTheDatabaseFirst() throws Exception {
        StubServer.startFresh();
        logIn("13800000002", "bob123");
        DbMigrationHelper.rebuildPersonCache();
        assertEquals(DataMigrateActivity.class.getName(), startAndGetNext(null));
    }

    @Test
    public void aMigrationOverTablesThatAlreadyHaveTheNewColumnsKeepsTheUserLoggedIn() throws Exception {
        StubServer.startFresh();
        logIn("13800000002", "bob123");
        DbMigrationHelper.rebuildPersonCache();
        DataMigrateActivity migrate = Robolectric.buildActivity(DataMigrateActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 30000; !migrate.isFinishing()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(migrate.isFinishing());
        assertFalse(UserPrefs.getToken().isEmpty());
    }

    @Test
    public void aCloudhubLinkCarryingATokenLogsItsUserIn() throws Exception {
        StubServer server = StubServer.startFresh();
        Store.Session session = server.state().startSession(server.state().findUser("13800000003"), "10109");
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("cloudhub://start?token=" + session.oauthToken + "|" + session.oauthSecret + "&networkId=10109"));
        assertEquals(HomeMainFragmentActivity.class.getName(), startAndGetNext(link));
        assertFalse(UserPrefs.getToken().isEmpty());
        assertFalse(session.oauthToken.equals(UserPrefs.getToken()));
    }
}
