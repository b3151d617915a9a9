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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dornemex.store.prefs.AppPrefs;
import com.melvenix.android.ui.adapter.FooterMenuAdapter;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    /**
     * The way in on a phone of 360 by 740 dp, by touch as a user takes it: the guide's Skip and its
     * last page's Log in, the sign-up screen's Log in, the number, the password and Log in, then each
     * tab of home, whose controls must all show. A control that has no size, lies off the screen or
     * is not the view that a touch at its middle reaches fails.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void onAPhoneEachControlOnTheWayInFromTheStartTakesItsTouch() throws Exception {
        StubServer.startFresh();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        android.app.Activity guide = open(nextActivity(start));
        touch(guide.findViewById(R.id.act_guide_skip));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(guide.findViewById(R.id.act_guide_final_open));
        android.app.Activity register = open(nextActivity(guide));
        touch(register.findViewById(R.id.btn_right_register));
        android.app.Activity login = open(nextActivity(register));
        touch(login.findViewById(R.id.et_number));
        ((EditText) login.findViewById(R.id.et_number)).setText("13800000001");
        touch(login.findViewById(R.id.password));
        ((EditText) login.findViewById(R.id.password)).setText("alice123");
        touch(login.findViewById(R.id.btn_login_next));
        Intent next = nextActivity(login);
        assertEquals(HomeMainFragmentActivity.class.getName(), next.getComponent().getClassName());
        android.app.Activity home = open(next);
        GridView footer = home.findViewById(R.id.footer_grid_menu);
        assertEquals(3, footer.getChildCount());
        for (int tab = footer.getChildCount() - 1; tab >= 0; tab--) {
            touch(footer.getChildAt(tab));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(tab, ((FooterMenuAdapter) footer.getAdapter()).getSelectedPosition());
            controlsShow(home.getWindow().getDecorView());
        }
    }

    private static android.app.Activity open(Intent intent) throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Touches the middle of the view with a finger's down and up, once it shows there and nothing covers it. */
    private static void touch(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        assertTrue(name + " lies off the screen", x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        View reached = reached(window, x, y);
        assertNotNull(name + " is not reached by a touch", reached);
        for (View v = reached; v != view; v = (View) v.getParent()) {
            assertTrue(name + " is covered by " + reached, v.getParent() instanceof View);
        }
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails on a shown control with a click listener that has no size or lies off the screen (a text
     * that its code has not filled yet aside).
     */
    private static void controlsShow(View view) {
        if (view.getVisibility() != View.VISIBLE || view instanceof android.widget.AbsListView) {
            return;
        }
        if (view.hasOnClickListeners() && !(view instanceof TextView && ((TextView) view).length() == 0)) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(view + " does not show", view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                    && at[0] + view.getWidth() <= view.getRootView().getWidth() && at[1] + view.getHeight() <= view.getRootView().getHeight());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            controlsShow(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The view that takes a touch at x, y of the window: the last drawn shown child there that takes touches, deepest first. */
    private static View reached(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int[] at = new int[2];
                child.getLocationInWindow(at);
                if (child.getVisibility() == View.VISIBLE && x >= at[0] && y >= at[1]
                        && x < at[0] + child.getWidth() && y < at[1] + child.getHeight()) {
                    View reached = reached(child, x, y);
                    if (reached != null) {
                        return reached;
                    }
                }
            }
        }
        return view.isClickable() || view.isLongClickable() || view.isFocusableInTouchMode() ? view : null;
    }
}
