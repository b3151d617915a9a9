package com.galvonex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.update.install.UpdateInstaller;
import com.hqy.yzj.R;
import com.melvenix.android.dailog.UpdateAppDialog;
import com.melvenix.android.ui.fragment.AboutFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.Supplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private Application app;

    @Before
    public void startTheStandInAndBindTheImService() throws Exception {
        StubServer.startFresh();
        app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
    }

    private static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = what.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void aboutOffersTheStandInsNewerVersionAndHandsTheDownloadedPackageToTheInstaller() throws Exception {
        AboutFragment about = Robolectric.buildActivity(AboutFragment.class).setup().get();
        about.findViewById(R.id.layoutCheck).performClick();

        UpdateAppDialog offer = await(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (UpdateAppDialog) ShadowDialog.getLatestDialog() : null);
        assertTrue(((TextView) offer.findViewById(R.id.latest_version)).getText().toString().contains("2.0.0"));
        assertEquals("Faster sync and a new check-in screen.", ((TextView) offer.findViewById(R.id.update_info)).getText().toString());
        // Version 1 is below the channel's oldest supported version: the update is forced.
        assertEquals(View.GONE, offer.findViewById(R.id.cancle_btn).getVisibility());
        offer.onBackPressed();
        assertTrue(offer.isShowing());

        offer.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Not on Wi-Fi: the app asks before it downloads over the mobile network.
        Dialog ask = ShadowDialog.getLatestDialog();
        if (ask != offer) {
            ask.findViewById(R.id.mydialog_btn_left).performClick();
        }
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(65536, new File(UpdateInstaller.mFilePath).length());
    }

    @Test
    public void anAppAtTheNewestVersionIsOfferedNothing() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 200;
        AboutFragment about = Robolectric.buildActivity(AboutFragment.class).setup().get();
        about.findViewById(R.id.layoutCheck).performClick();

        Dialog told = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_content) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals(app.getString(R.string.ext_199), ((TextView) told.findViewById(R.id.mydialog_content)).getText().toString());
    }
}
