package com.galvonex.checkin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.hqy.yzj.R;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.account.register.AccountChecks;
import com.melvenix.android.prefs.AppSettings;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MobileCheckInActivityTest {

    private Application app;

    interface Check {
        boolean done();
    }

    static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 500 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.startFresh();
        app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static void login(String phone, String password) throws Exception {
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

    static void moveTo(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void signingInAndOutAtTheOfficeStoresTwoRecords() throws Exception {
        login("13800000002", "bob123");
        final MobileCheckInActivity activity = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        final String inside = activity.getString(R.string.mobilesign_type_inside);
        moveTo(31.2305, 121.4738);
        waitFor(() -> inside.equals(text(activity, R.id.tv_location_state)));
        assertEquals(inside, text(activity, R.id.tv_location_state));

        final StubServer server = StubServer.get();
        activity.findViewById(R.id.ll_checkin).performClick();
        moveTo(31.2305, 121.4738);
        waitFor(() -> server.lastLog("sign s1") != null);
        assertEquals("sign s1 u2 status 1 at 31.2305,121.4738", server.lastLog("sign s1"));

        activity.findViewById(R.id.ll_checkin).performClick();
        moveTo(31.2304, 121.4737);
        waitFor(() -> server.lastLog("sign s2") != null);
        assertNotNull(server.lastLog("sign s2 u2 status 1"));
    }
}
