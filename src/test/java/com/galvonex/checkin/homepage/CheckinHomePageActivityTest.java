package com.galvonex.checkin.homepage;

import static com.galvonex.checkin.CheckinTestSupport.forgetLocationHelper;
import static com.galvonex.checkin.CheckinTestSupport.login;
import static com.galvonex.checkin.CheckinTestSupport.moveTo;
import static com.galvonex.checkin.CheckinTestSupport.startApp;
import static com.galvonex.checkin.CheckinTestSupport.waitFor;
import static com.galvonex.checkin.CheckinTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvonex.checkin.activity.MobileCheckInActivity;
import com.galvonex.checkin.mobilesign.CheckinSignOutActivity;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckinHomePageActivityTest {

    @Before
    public void setUp() throws Exception {
        startApp();
    }

    @After
    public void tearDown() throws Exception {
        forgetLocationHelper();
    }

    /** The check-in opened as the newer home (the debug screen's switch "newcheckin_group_list"). */
    private static CheckinHomePageActivity openHome() {
        AppSettings.putBoolean("newcheckin_group_list", true);
        MobileCheckInActivity start = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(start).getNextStartedActivity();
        }
        assertEquals(CheckinHomePageActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CheckinHomePageActivity.class, next).setup().get();
    }

    /** The phone reports fixes at the position until the status card shows the state. */
    private static void locateAt(CheckinHomePageActivity home, double lat, double lon, int state) throws Exception {
        final String title = home.getString(state);
        waitFor(() -> {
            moveTo(lat, lon);
            return title.equals(text(home, R.id.tv_checkin_state));
        });
        assertEquals(title, text(home, R.id.tv_checkin_state));
    }


    private static int records(CheckinHomePageActivity home) {
        ListAdapter adapter = ((ListView) home.findViewById(R.id.checkin_homepage_records)).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Bob signs in at HQ on the newer home, then signs outside through CheckinSignOutActivity. */
    @Test
    public void signingInAtTheOfficeAndOutsideStoresTwoRecords() throws Exception {
        login("13800000002", "bob123");
        final CheckinHomePageActivity home = openHome();
        final StubServer server = StubServer.get();
        locateAt(home, 31.2305, 121.4738, R.string.checkin_homepage_inner);

        // In range of Northwind HQ the card signs in.
        home.findViewById(R.id.checkin_homepage_status).performClick();
        waitFor(() -> {
            moveTo(31.2305, 121.4738);
            return server.lastLog("signIn s1") != null && records(home) == 1;
        });
        assertEquals("signIn s1 u2 at Northwind HQ 31.2305,121.4738 config cfg-10109", server.lastLog("signIn s1"));
        assertEquals(1, records(home));

        // Opened again out of every range, the page lists the sign-in, and the card opens the outer
        // sign, which takes a remark.
        final CheckinHomePageActivity away = openHome();
        locateAt(away, 31.2800, 121.5600, R.string.checkin_homepage_outer);
        waitFor(() -> records(away) == 1);
        assertEquals(1, records(away));
        away.findViewById(R.id.checkin_homepage_status).performClick();
        ShadowActivity.IntentForResult outer = shadowOf(away).getNextStartedActivityForResult();
        assertEquals(CheckinSignOutActivity.class.getName(), outer.intent.getComponent().getClassName());
        CheckinSignOutActivity signOut = Robolectric.buildActivity(CheckinSignOutActivity.class, outer.intent).setup().get();
        ((EditText) signOut.findViewById(R.id.add_remark_et_remark)).setText("Visiting Riverside");
        signOut.findViewById(R.id.btn_right).performClick();
        waitFor(() -> signOut.isFinishing());
        assertTrue(String.valueOf(server.lastLog("signOut")),
                String.valueOf(server.lastLog("signOut s2 u2 at ")).endsWith(" 31.28,121.56 remark Visiting Riverside"));

        shadowOf(away).receiveResult(outer.intent, shadowOf(signOut).getResultCode(), shadowOf(signOut).getResultIntent());
        waitFor(() -> records(away) == 2);
        assertEquals(2, records(away));
    }

    @Test
    public void overTheOfficeWifiThePageSignsInAwayFromThePoint() throws Exception {
        login("13800000005", "erin123");
        // Erin's phone is on HQ's Wi-Fi (the seed's Wi-Fi of p1) while its position is 7 km away.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Northwind-HQ");
        shadowOf(info).setBSSID("02:11:22:33:44:01");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        final CheckinHomePageActivity home = openHome();
        final StubServer server = StubServer.get();
        locateAt(home, 31.2800, 121.5600, R.string.checkin_homepage_inner);
        home.findViewById(R.id.checkin_homepage_status).performClick();
        waitFor(() -> {
            moveTo(31.2800, 121.5600);
            return server.lastLog("signIn s1") != null;
        });
        assertEquals("signIn s1 u5 at Northwind HQ 31.28,121.56 config cfg-10109", server.lastLog("signIn s1"));
    }
}
