package com.galvonex.checkin.activity;

import static com.galvonex.checkin.CheckinTestSupport.forgetLocationHelper;
import static com.galvonex.checkin.CheckinTestSupport.login;
import static com.galvonex.checkin.CheckinTestSupport.moveTo;
import static com.galvonex.checkin.CheckinTestSupport.startApp;
import static com.galvonex.checkin.CheckinTestSupport.text;
import static com.galvonex.checkin.CheckinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.SwitchCompat;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.WifiSignManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * The Wi-Fi auto sign: switched on with its times on WifiAutoSignSettingActivity (the
 * wifiSignInSetting link), it signs when the phone joins a Wi-Fi. The sign-in window is set to the
 * whole day (00:00-23:59, both ends exclusive).
 */
@RunWith(RobolectricTestRunner.class)
public class WifiAutoSignSettingActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = startApp();
        Field instance = WifiSignManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The sign's sound (raw/calypso) plays on the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.calypso), new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() throws Exception {
        forgetLocationHelper();
    }

    /** Opens the settings from the link, switches the auto sign on and sets the sign-in window. */
    private void turnOnForTheWholeDay() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeRouter.routeUri(host, "cloudhub://wifiSignInSetting", null, null);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WifiAutoSignSettingActivity.class.getName(), next.getComponent().getClassName());
        WifiAutoSignSettingActivity settings = Robolectric.buildActivity(WifiAutoSignSettingActivity.class, next).setup().get();
        if (!((SwitchCompat) settings.findViewById(R.id.mobile_im_check)).isChecked()) {
            settings.findViewById(R.id.mobile_im_check).performClick();
        }
        assertTrue(((SwitchCompat) settings.findViewById(R.id.mobile_im_check)).isChecked());
        pick(settings, R.id.tv_wifisign_startfrom, 0, 0);
        pick(settings, R.id.tv_wifisign_startto, 23, 59);
        assertEquals("00:00", text(settings, R.id.tv_wifisign_startfrom));
        settings.findViewById(R.id.titlebar).findViewById(R.id.btn_left).performClick();
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("wifisignenablekey", false));
        assertEquals("23:59", UserPrefs.getWifiAutoSignStartToTime());
    }

    private static void pick(Activity settings, int id, int hour, int minute) {
        settings.findViewById(id).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The phone joins the Wi-Fi, and the system tells of the connection. */
    private void joinWifi(String ssid, String bssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void joiningTheOfficeWifiSignsInOnceAndTellsOfIt() throws Exception {
        login("13800000002", "bob123");
        turnOnForTheWholeDay();

        final StubServer server = StubServer.get();
        joinWifi("Northwind-HQ", "02:11:22:33:44:01");
        final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notices).getAllNotifications().isEmpty());
        assertEquals("sign s1 u2 status 1 at 0.0,0.0 over Northwind-HQ auto", server.lastLog("sign s1"));
        assertEquals(app.getString(R.string.checkin_wifi_auto_3),
                String.valueOf(shadowOf(shadowOf(notices).getAllNotifications().get(0)).getContentText()));
        assertTrue(WifiSignManager.getInstance(app).hasSignedInToday());

        // Joining again the same day sends no second sign.
        joinWifi("Northwind-HQ", "02:11:22:33:44:01");
        waitFor(() -> !WifiSignManager.getInstance(app).isSigning());
        assertNull(server.lastLog("sign s2"));
    }

    @Test
    public void anotherWifiAsksForAFixAndTheSignTakesThePosition() throws Exception {
        login("13800000005", "erin123");
        turnOnForTheWholeDay();

        final StubServer server = StubServer.get();
        joinWifi("Cafe-Guest", "02:99:99:99:99:01");
        waitFor(() -> server.lastLog("sign auto u5") != null);
        assertEquals("sign auto u5 over Cafe-Guest 02:99:99:99:99:01: no Wi-Fi of a point", server.lastLog("sign auto u5"));
        moveTo(31.2305, 121.4738);
        waitFor(() -> server.lastLog("sign s1") != null);
        assertEquals("sign s1 u5 status 1 at 31.2305,121.4738", server.lastLog("sign s1"));
    }

    @Test
    public void joiningTheOfficeWifiInTheSignOutWindowSignsOutOverIt() throws Exception {
        login("13800000002", "bob123");
        turnOnForTheWholeDay();
        // the sign-in window closed, the sign-out window the whole day
        UserPrefs.setWifiAutoSignStartToTime("00:00");
        UserPrefs.setWifiAutoSignEndFromTime("00:00");
        UserPrefs.setWifiAutoSignEndToTime("23:59");

        final StubServer server = StubServer.get();
        joinWifi("Northwind-HQ", "02:11:22:33:44:01");
        // the sign-out takes a fix first; the phone is away from every point, but over the office Wi-Fi
        waitFor(() -> {
            moveTo(31.2801, 121.5601);
            return server.lastLog("sign s1") != null;
        });
        assertEquals("sign s1 u2 status 1 at 31.2801,121.5601 over Northwind-HQ manual", server.lastLog("sign s1"));
        final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notices).getAllNotifications().isEmpty());
        assertEquals(app.getString(R.string.checkin_wifi_auto_4),
                String.valueOf(shadowOf(shadowOf(notices).getAllNotifications().get(0)).getContentText()));
    }
}
