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

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvonex.checkin.activity.MobileCheckInActivity;
import com.galvonex.checkin.activity.MobileSignPictureActivity;
import com.galvonex.checkin.dialog.CheckinAdDialog;
import com.galvonex.checkin.data.database.CheckinSignOfflineData;
import com.galvonex.checkin.data.CheckinSignInNetBean;
import com.galvonex.checkin.homepage.signin.CheckinPersistenceModel;
import com.galvonex.checkin.homepage.signin.CheckinSignInPresenter;
import com.galvonex.checkin.mobilesign.CheckinSignOutActivity;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.util.FileUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;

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
        // The phone's database outlives the test: a sign still kept there would be listed (and
        // sent) in the next one.
        CheckinPersistenceModel kept = new CheckinPersistenceModel(RuntimeEnvironment.getApplication());
        for (CheckinSignOfflineData data : kept.getSignOfflineData()) {
            kept.deleteSignOfflineData(data);
        }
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

    /**
     * With the GPS off the card takes a photo sign: the camera's picture, stamped, goes through
     * MobileSignPictureActivity and is kept on the phone; tapping the row's offline mark uploads
     * the photo and sends the sign with it.
     */
    @Test
    public void withTheGpsOffAPhotoSignIsKeptThenUploadedWithItsPhoto() throws Exception {
        login("13800000002", "bob123");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        final CheckinHomePageActivity home = openHome();
        final StubServer server = StubServer.get();

        home.findViewById(R.id.checkin_homepage_status).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        while (camera != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(home).getNextStartedActivityForResult();
        }
        assertTrue(camera != null);
        // The camera writes its picture where the page asked (the file provider's name of it).
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(FileUtils2.imagesDirRef, output.getLastPathSegment());
        photo.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        Intent filterIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PhotoFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        final PhotoFilterActivity filter = Robolectric.buildActivity(PhotoFilterActivity.class, filterIntent).setup().get();
        waitFor(filter::isFinishing);
        shadowOf(home).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        Intent signIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MobileSignPictureActivity.class.getName(), signIntent.getComponent().getClassName());
        final MobileSignPictureActivity sign = Robolectric.buildActivity(MobileSignPictureActivity.class, signIntent).setup().get();
        ((EditText) sign.findViewById(R.id.et_mobilesign_takepicture)).setText("GPS off in the lift");
        sign.findViewById(R.id.btn_right).performClick();
        waitFor(sign::isFinishing);
        shadowOf(home).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());

        // Kept on the phone: one row, marked offline; the page asks for a clock token.
        waitFor(() -> records(home) == 1 && server.lastLog("clkToken ") != null);
        assertEquals(1, records(home));
        assertTrue(server.lastLog("clkToken ").endsWith(" u2"));
        assertEquals(null, server.lastLog("signPhoto"));

        ListView list = home.findViewById(R.id.checkin_homepage_records);
        View offline = list.getAdapter().getView(0, null, list).findViewById(R.id.im_offline_icon);
        assertEquals(View.VISIBLE, offline.getVisibility());
        offline.performClick();
        waitFor(() -> server.lastLog("signPhoto s") != null);
        // "file uploaded <id> <name> <n> bytes by u2": the sign carries the id the upload answered.
        String[] upload = server.lastLog("file uploaded ").split(" ");
        assertEquals("u2", upload[7]);
        // Taken outside the office (type 6 on the phone), it is sent as an outer sign (type 2).
        String signed = server.lastLog("signPhoto s");
        assertTrue(signed, signed.matches("signPhoto s\\d+ u2 type 2 photo " + upload[2] + " remark GPS off in the lift"));

        // Stored on the stand-in, it is no longer kept on the phone.
        final CheckinPersistenceModel kept = new CheckinPersistenceModel(home);
        waitFor(() -> kept.getSignOfflineData().isEmpty());
        assertTrue(kept.getSignOfflineData().isEmpty());
    }

    /**
     * The photo sign is sent once the GPS is back on, but the file service is down: the sign is
     * kept on the phone with its photo, as with the GPS off, and not lost.
     */
    @Test
    public void aPhotoSignWhoseUploadFailsIsKeptOnThePhone() throws Exception {
        login("13800000002", "bob123");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        final CheckinHomePageActivity home = openHome();
        final StubServer server = StubServer.get();
        home.findViewById(R.id.checkin_homepage_status).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(home).getNextStartedActivityForResult();
        }
        File photo = new File(FileUtils2.imagesDirRef,
                ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Intent filterIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        final PhotoFilterActivity filter = Robolectric.buildActivity(PhotoFilterActivity.class, filterIntent).setup().get();
        waitFor(filter::isFinishing);
        shadowOf(home).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        Intent signIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        final MobileSignPictureActivity sign = Robolectric.buildActivity(MobileSignPictureActivity.class, signIntent).setup().get();
        ((EditText) sign.findViewById(R.id.et_mobilesign_takepicture)).setText("Upload down");
        sign.findViewById(R.id.btn_right).performClick();
        waitFor(sign::isFinishing);

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        java.util.Map<String, Object> routes = org.robolectric.util.ReflectionHelpers.getField(server, "routes");
        Object upload = routes.remove("/docrest/doc/file/uploadfile");
        try {
            shadowOf(home).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
            final CheckinPersistenceModel kept = new CheckinPersistenceModel(home);
            waitFor(() -> kept.getSignOfflineData().size() == 1);
            assertTrue(server.lastLog("404 POST /docrest/doc/file/uploadfile") != null);
            assertEquals(1, kept.getSignOfflineData().size());
            assertEquals("Upload down", kept.getSignOfflineData().get(0).remark);
            assertEquals(1, kept.getSignOfflineData().get(0).attachment.size());
        } finally {
            routes.put("/docrest/doc/file/uploadfile", upload);
        }
    }

    /** A plain sign-in after a photo sign on the same page is kept without the earlier photo. */
    @Test
    public void aPlainSignInAfterAPhotoSignCarriesNoPhoto() throws Exception {
        login("13800000002", "bob123");
        final CheckinHomePageActivity home = openHome();
        final java.util.List<String> photoIds = new java.util.ArrayList<>();
        CheckinSignInPresenter presenter = new CheckinSignInPresenter(home);
        presenter.setCallback(new CheckinSignInPresenter.SignInCallback() {
            @Override
            public void onSignInReady(double lat, double lng, String feature, String ssid, String bssid, String ids, String configId, java.util.List<StatusAttachment> attachments, String token, long time) {
                photoIds.add(ids);
            }

            @Override
            public void onSignInResult(CheckinSignInNetBean result) {
            }
        });
        File photo = new File(FileUtils2.imagesDirRef, "photo-sign.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        StatusAttachment attachment = new StatusAttachment();
        attachment.setThumbUrl(photo.getAbsolutePath());
        java.util.Map<String, Object> routes = org.robolectric.util.ReflectionHelpers.getField(StubServer.get(), "routes");
        Object upload = routes.remove("/docrest/doc/file/uploadfile");
        try {
            presenter.signInWithPhotos(31.2305, 121.4738, "", new java.util.ArrayList<>(java.util.Collections.singletonList(attachment)), "cfg-10109");
            waitFor(() -> photoIds.size() == 1);
        } finally {
            routes.put("/docrest/doc/file/uploadfile", upload);
        }
        assertEquals(photo.getAbsolutePath() + ",", photoIds.get(0));

        presenter.signIn(31.2800, 121.5600, "", "cfg-10109");
        waitFor(() -> photoIds.size() == 2);
        assertEquals("", photoIds.get(1));
    }

    /**
     * Bob taps the card at HQ, but the fix the sign takes is outside every range: the stand-in
     * refuses it, and the page keeps the sign on the phone with a clock token. Tapping the row's
     * offline mark sends the kept sign again with that token (still out of range, so still kept).
     */
    @Test
    public void aRefusedSignInIsKeptWithItsClockTokenAndSentAgainWithIt() throws Exception {
        login("13800000002", "bob123");
        final CheckinHomePageActivity home = openHome();
        final StubServer server = StubServer.get();
        locateAt(home, 31.2305, 121.4738, R.string.checkin_homepage_inner);

        home.findViewById(R.id.checkin_homepage_status).performClick();
        final CheckinPersistenceModel kept = new CheckinPersistenceModel(home);
        waitFor(() -> {
            moveTo(31.2800, 121.5600);
            return server.lastLog("clkToken ") != null && kept.getSignOfflineData().size() == 1;
        });
        assertEquals("signIn refused u2 at 31.28,121.56 not in range", server.lastLog("signIn refused"));
        final String token = server.lastLog("clkToken ").split(" ")[1];
        assertEquals(1, kept.getSignOfflineData().size());
        assertEquals(token, kept.getSignOfflineData().get(0).token);

        ListView list = home.findViewById(R.id.checkin_homepage_records);
        View offline = list.getAdapter().getView(0, null, list).findViewById(R.id.im_offline_icon);
        assertEquals(View.VISIBLE, offline.getVisibility());
        offline.performClick();
        final String again = "signIn refused u2 at 31.28,121.56 not in range token " + token;
        waitFor(() -> again.equals(server.lastLog("signIn refused")));
        assertEquals(again, server.lastLog("signIn refused"));
        assertEquals(1, kept.getSignOfflineData().size());
    }

    /**
     * After a sign-in the page shows the network's attendance activity (the seed's act1); closed,
     * it is blocked for the user, and the next sign-in brings none.
     */
    @Test
    public void theActivityShownAfterASignInStaysAwayOnceClosed() throws Exception {
        login("13800000003", "carol123");
        final CheckinHomePageActivity home = openHome();
        final StubServer server = StubServer.get();
        locateAt(home, 31.2305, 121.4738, R.string.checkin_homepage_inner);
        home.findViewById(R.id.checkin_homepage_status).performClick();
        waitFor(() -> {
            moveTo(31.2305, 121.4738);
            return ShadowDialog.getLatestDialog() instanceof CheckinAdDialog;
        });
        assertEquals("attendanceActivity act1 for u3", server.lastLog("attendanceActivity"));
        final CheckinAdDialog ad = (CheckinAdDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sign in without a tap", String.valueOf(((Button) ad.findViewById(R.id.btn_next)).getText()));

        ad.findViewById(R.id.btn_close).performClick();
        waitFor(() -> server.lastLog("blockActivity") != null);
        assertEquals("blockActivity act1 u3", server.lastLog("blockActivity"));
        assertTrue(!ad.isShowing());

        home.findViewById(R.id.checkin_homepage_status).performClick();
        waitFor(() -> {
            moveTo(31.2305, 121.4738);
            return server.lastLog("attendanceActivity none") != null && records(home) == 2;
        });
        assertEquals("attendanceActivity none for u3", server.lastLog("attendanceActivity"));
        assertEquals(2, records(home));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CheckinAdDialog).count());
    }
}
