package com.galvonex.checkin.activity;

import static com.galvonex.checkin.CheckinTestSupport.forgetLocationHelper;
import static com.galvonex.checkin.CheckinTestSupport.login;
import static com.galvonex.checkin.CheckinTestSupport.startApp;
import static com.galvonex.checkin.CheckinTestSupport.text;
import static com.galvonex.checkin.CheckinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.widget.EditText;

import com.hqy.yzj.R;
import com.melvenix.android.ui.activity.PhotoFilterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** The photo sign: when the position can't be had, the check-in takes a photo, uploads it and signs with it. */
@RunWith(RobolectricTestRunner.class)
public class MobileSignPictureActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = startApp();
    }

    @After
    public void tearDown() throws Exception {
        forgetLocationHelper();
    }

    @Test
    public void withoutAPositionThePhotoIsUploadedAndTheSignCarriesIt() throws Exception {
        login("13800000002", "bob123");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        final MobileCheckInActivity activity = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        final String failed = activity.getString(R.string.mobilesign_type_failed);
        waitFor(() -> failed.equals(text(activity, R.id.tv_location_state)));

        // The check-in cannot locate: its dialog offers the camera instead.
        activity.findViewById(R.id.ll_checkin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mydialog_btn_right).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera writes its picture where the screen asked.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File photo = new File(activity.getPhotoPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // The watermark screen stamps it and hands it back.
        Intent filterIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        final PhotoFilterActivity filter = Robolectric.buildActivity(PhotoFilterActivity.class, filterIntent).setup().get();
        waitFor(filter::isFinishing);
        shadowOf(activity).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // The photo sign screen takes a remark and submits.
        Intent signIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MobileSignPictureActivity.class.getName(), signIntent.getComponent().getClassName());
        final MobileSignPictureActivity sign = Robolectric.buildActivity(MobileSignPictureActivity.class, signIntent).setup().get();
        ((EditText) sign.findViewById(R.id.et_mobilesign_takepicture)).setText("GPS down in the basement");
        sign.findViewById(R.id.btn_right).performClick();
        waitFor(sign::isFinishing);
        shadowOf(activity).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());

        final StubServer server = StubServer.get();
        waitFor(() -> server.lastLog("sign s1") != null);
        // "file uploaded <id> <name> <n> bytes by u2": the sign carries the id the upload answered.
        String[] upload = server.lastLog("file uploaded ").split(" ");
        assertEquals("u2", upload[7]);
        assertEquals("sign s1 u2 status 0 at 0.0,0.0 photo " + upload[2] + " remark GPS down in the basement",
                server.lastLog("sign s1"));
    }

    @Test
    public void startedWithoutPhotosTheScreenOpens() throws Exception {
        // start(activity, null, code) adds no extras at all.
        MobileSignPictureActivity sign = Robolectric.buildActivity(MobileSignPictureActivity.class,
                new Intent(app, MobileSignPictureActivity.class)).setup().get();
        assertFalse(sign.isFinishing());
    }
}
