package com.galvonex.checkin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.checkin.homepage.signin.CheckInStatusHolder;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.location.LocationHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.melvenix.android.prefs.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.BindException;

import fi.iki.elonen.NanoHTTPD;
import stubserver.StubServer;

/** What the check-in tests share: the stand-in, the app's start, login, the device's position. */
public final class CheckinTestSupport {

    public interface Check {
        boolean done();
    }

    private CheckinTestSupport() {
    }

    /** Idles the main looper until the check holds or 30 s have passed. */
    public static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 1500 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the stand-in fresh; another test run on this machine may hold its port for a while,
     * so a refused bind is tried again.
     */
    public static StubServer startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                StubServer.startFresh();
                if (!StubServer.get().isAlive()) {
                    StubServer.get().start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                }
                return StubServer.get();
            } catch (BindException e) {
                if (i >= 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** The stand-in, the IM service bound in-process, location and camera allowed, GPS on. */
    public static Application startApp() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        forgetLocationHelper();
        // The offline-sign holder keeps the last application's models and its last pass's time.
        Field holder = CheckInStatusHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return app;
    }

    /**
     * Each test has a new application: the location singleton must not keep the last one's (run
     * before and after each test that locates).
     */
    public static void forgetLocationHelper() throws Exception {
        Field instance = LocationHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Logs in through the app's own login code with a seeded user's phone and password. */
    public static void login(String phone, String password) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] done = new boolean[1];
        LoginHelper.loginWithAccount(host, "", new LoginHelper.LoginCallback() {
            @Override
            public boolean onResultReceived(NetworkResponse2 response) {
                done[0] = true;
                return true;
            }
        }, "10109", phone, password);
        waitFor(() -> done[0]);
        // The home screen marks the session logged in as it opens (HomeMainFragmentActivity).
        AppSettings.setLogin(true);
        assertTrue(AccountChecks.isLoggedIn());
    }

    /** The device reports a GPS fix at the position. */
    public static void moveTo(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    public static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
