package com.galvonex.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.galvonex.qrcode.codec.QrBitmapDecoder;
import com.galvonex.qrcode.codec.QrCodeEncoder;
import com.galvonex.ui.activity.DesktopLoginStatusActivity;
import com.hqy.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The QR desktop login: a desktop's code scanned and confirmed opens a desktop session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFetureBizActivityTest.RawSoundFile.class)
public class ScanActivityTest {

    @Test
    public void aScannedDesktopCodeConfirmedOpensTheDesktopSession() throws Exception {
        Activity home = SignIn.as("13800000002", "bob123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        CameraFetureBizActivity scanner = CameraFetureBizActivityTest.openScanner(home);

        // the code that the desktop shows
        String code = "http://127.0.0.1:18080/openaccess/qrlogin.do?qrcode=qr-office-7";
        Bitmap picture = QrCodeEncoder.createQrCode(code, 300, 300, null);
        scanner.onScanResult(QrBitmapDecoder.decodeQrBitmap(picture));
        SignIn.idleUntil(() -> StubServer.get().lastLog("qr login scanned") != null
                && nextScreen(scanner) != null);
        assertEquals("qr login scanned qr-office-7 by u2", StubServer.get().lastLog("qr login scanned"));
        Intent confirm = nextScreen(scanner);
        assertEquals(ScanActivity.class.getName(), confirm.getComponent().getClassName());

        ScanActivity page = Robolectric.buildActivity(ScanActivity.class, confirm).setup().get();
        page.findViewById(R.id.web_pager_submit).performClick();
        SignIn.idleUntil(page::isFinishing);
        assertEquals("desktop logged in pc-qr-office-7 for u2", StubServer.get().lastLog("desktop logged in"));
        assertEquals(page.getString(R.string.toast_90), ShadowToast.getTextOfLatestToast());

        DesktopLoginStatusActivity status = Robolectric.buildActivity(DesktopLoginStatusActivity.class,
                new Intent(home, DesktopLoginStatusActivity.class)).setup().get();
        final RecyclerView list = (RecyclerView) status.findViewById(R.id.recycler_view);
        SignIn.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Office PC 7", ((TextView) row.itemView.findViewById(R.id.tv_device_name)).getText().toString());
    }

    @Test
    public void aDesktopCodeOfAnotherHostOpensAsAPageWithoutLoggingIn() throws Exception {
        Activity home = SignIn.as("13800000002", "bob123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        CameraFetureBizActivity scanner = CameraFetureBizActivityTest.openScanner(home);

        String code = "http://localhost:18080/openaccess/qrlogin.do?qrcode=qr-office-7";
        scanner.onScanResult(QrBitmapDecoder.decodeQrBitmap(QrCodeEncoder.createQrCode(code, 300, 300, null)));
        SignIn.idleUntil(() -> nextScreen(scanner) != null);
        assertEquals(NewsWebViewActivity.class.getName(), nextScreen(scanner).getComponent().getClassName());
        assertNull(StubServer.get().lastLog("POST /openaccess/qrlogin.do"));
    }

    @Test
    public void confirmingALoginPageOfAnotherHostSendsNothing() throws Exception {
        Activity home = SignIn.as("13800000002", "bob123");
        Intent confirm = new Intent(home, ScanActivity.class)
                .putExtra("result", "http://localhost:18080/openaccess/qrlogin.do?qrcode=qr-office-7");
        ScanActivity page = Robolectric.buildActivity(ScanActivity.class, confirm).setup().get();
        page.findViewById(R.id.web_pager_submit).performClick();
        SignIn.idleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
        assertNull(StubServer.get().lastLog("POST /openaccess/qrlogin.do"));
    }

    private Intent pending;

    /** The next screen the scan starts, skipping permission requests. */
    private Intent nextScreen(Activity from) {
        Intent next;
        while (pending == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                pending = next;
            }
        }
        return pending;
    }
}
