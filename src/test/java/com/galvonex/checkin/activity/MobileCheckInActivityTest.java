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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.mobilesign.MobileSignAddRemarkActivity;
import com.melvenix.android.ui.activity.SelectLocationActivity;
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

    @Test
    public void outOfRangeTheSignTakesAPickedPlaceAndARemark() throws Exception {
        login("13800000005", "erin123");
        final MobileCheckInActivity activity = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        final String outside = activity.getString(R.string.mobilesign_type_outside);
        moveTo(31.2800, 121.5600);
        waitFor(() -> outside.equals(text(activity, R.id.tv_location_state)));
        assertEquals(outside, text(activity, R.id.tv_location_state));

        final StubServer server = StubServer.get();
        activity.findViewById(R.id.ll_checkin).performClick();
        moveTo(31.2800, 121.5600);
        waitFor(() -> server.lastLog("sign s1") != null);
        assertEquals("sign s1 u5 status 0 at 31.28,121.56", server.lastLog("sign s1"));

        // The outer sign asks for the place: the picker lists the places near the position.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectLocationActivity.class.getName(), pick.getComponent().getClassName());
        final SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, pick).setup().get();
        final ListView places = (ListView) picker.findViewById(R.id.list_address);
        waitFor(() -> places.getAdapter().getCount() > 1);
        shadowOf(places).performItemClick(1);
        picker.findViewById(R.id.btn_right).performClick();
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("River Lane Market", ((KDLocation) picked.getSerializableExtra("location")).getFeatureName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);

        // Then the remark.
        Intent remarkIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MobileSignAddRemarkActivity.class.getName(), remarkIntent.getComponent().getClassName());
        MobileSignAddRemarkActivity remark = Robolectric.buildActivity(MobileSignAddRemarkActivity.class, remarkIntent).setup().get();
        ((EditText) remark.findViewById(R.id.add_remark_et_remark)).setText("Visiting the market");
        remark.findViewById(R.id.btn_right).performClick();
        waitFor(remark::isFinishing);
        shadowOf(activity).receiveResult(remarkIntent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
        waitFor(() -> server.lastLog("update_sign s1") != null);
        assertEquals("update_sign s1 River Lane Market remark Visiting the market", server.lastLog("update_sign s1"));
    }
}
