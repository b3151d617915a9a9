package com.galvonex.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.qrcode.codec.QrBitmapDecoder;
import com.galvonex.qrcode.codec.QrCodeEncoder;
import com.hqy.yzj.R;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ru.truba.touchgallery.model.ImageItem;
import ru.truba.touchgallery.model.MediaItem;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFetureBizActivityTest.RawSoundFile.class)
public class CameraFetureBizActivityTest {

    /**
     * The beep's raw resource file: closing it in Robolectric reaches into java.io.FileDescriptor,
     * which this JVM (no --add-opens java.base/java.io) refuses, so closing leaves it open.
     */
    @Implements(AssetFileDescriptor.class)
    public static class RawSoundFile {
        @Implementation
        protected void close() {
        }
    }

    private Activity home;

    @Before
    public void signIn() throws Exception {
        home = SignIn.as("13800000001", "alice123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device plays the scanner's beep like any short sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** A QR picture made with zxing, saved where the album would give it. */
    static File qrPicture(String text) throws Exception {
        Bitmap code = QrCodeEncoder.createQrCode(text, 300, 300, null);
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qr" + Math.abs(text.hashCode()) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Opens the scanner (mode 0, QR) from the home screen, with its camera surface up. */
    static CameraFetureBizActivity openScanner(Activity from) {
        CameraFetureBizActivity.launchScan(from);
        return openStarted(from);
    }

    /** Opens the scanner that the screen started, with its camera surface up. */
    static CameraFetureBizActivity openStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        CameraFetureBizActivity scanner = Robolectric.buildActivity(CameraFetureBizActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return scanner;
    }

    /** Picks the picture through the scanner's album button, as the image chooser answers. */
    static void pickFromAlbum(CameraFetureBizActivity scanner, File picture) {
        scanner.findViewById(R.id.btn_right).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(MultiImageChooseActivity.class.getName(), pick.intent.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.setData(picture.getPath());
        ArrayList<MediaItem> images = new ArrayList<>();
        images.add(item);
        Intent data = new Intent();
        data.putExtra("result", images);
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, data);
    }

    /**
     * From the home screen the scanner opens; a QR picture of a group's join link picked from the
     * album decodes and opens the link's page.
     */
    @Test
    public void aQrPictureFromTheAlbumOpensItsLink() throws Exception {
        final CameraFetureBizActivity scanner = openScanner(home);
        String link = "http://127.0.0.1:18080/invite/views/group/join.html?groupId=g1&inviterId=u1";
        pickFromAlbum(scanner, qrPicture(link));
        SignIn.idleUntil(scanner::isFinishing);

        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(NewsWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("webviewUrl"));
        assertTrue(scanner.isFinishing());
    }

    /**
     * The card scanner (the company shows the card holder) takes a card picture from the album to
     * the card SDK, whose licence check refuses it: within 3 s the screen says the card could not
     * be recognised and closes.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aCardPictureFromTheAlbumMeetsTheLicenceRefusalAndTheScannerSaysSoAndCloses() throws Exception {
        CameraFetureBizActivity.launchCardRecognize(home);
        final CameraFetureBizActivity scanner = openStarted(home);
        Bitmap card = Bitmap.createBitmap(220, 360, Bitmap.Config.ARGB_8888);
        card.eraseColor(android.graphics.Color.LTGRAY);
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            card.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickFromAlbum(scanner, picture);
        final String refused = scanner.getString(R.string.recognize_error);
        for (long end = System.currentTimeMillis() + 30000; !scanner.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }

    /** Scans a zxing QR picture of the text on an open scanner, as the camera's decoder hands it on. */
    private static void scan(CameraFetureBizActivity scanner, String text) throws Exception {
        Bitmap picture = QrCodeEncoder.createQrCode(text, 300, 300, null);
        QrCodeResult code = QrBitmapDecoder.decodeQrBitmap(picture);
        assertEquals(text, code.getText());
        scanner.onScanResult(code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each kind of code opens its own screen: a person's card link the person, a light app's link
     * the light app, a desktop login code the login request (refused by the stand-in, so the
     * scanner says so), and plain text a page that shows it.
     */
    @Test
    public void eachKindOfCodeOpensItsScreen() throws Exception {
        final CameraFetureBizActivity scanner = openScanner(home);
        scan(scanner, "http://127.0.0.1:18080/invite/views/partner/partner.html?inviterId=u1&networkId=10109"
                + "&yzjfuntion=profile&id=u2_ext");
        Intent person = shadowOf(scanner).getNextStartedActivity();
        assertEquals(XTUserInfoFragmentNewActivity.class.getName(), person.getComponent().getClassName());
        // Person u2: by the card's id, or by the user id when the contacts already hold u2.
        assertTrue(person.getStringExtra("userId").matches("u2(_ext)?"));

        scan(scanner, "http://127.0.0.1:18080/lightapp/index.html?yzjfuntion=lightapp&lightappid=10104");
        // The light app opens through its ticket, asked of the stand-in.
        SignIn.idleUntil(() -> StubServer.get().lastLog("POST /openapi/v1/ticket/acquire.json") != null);
        assertNotNull(StubServer.get().lastLog("POST /openapi/v1/ticket/acquire.json"));

        scan(scanner, "http://127.0.0.1:18080/openaccess/qrlogin.do?qrcode=q42");
        SignIn.idleUntil(() -> scanner.getString(R.string.toast_4).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("qr login refused for q42", StubServer.get().lastLog("qr login refused"));
        assertEquals(scanner.getString(R.string.toast_4), ShadowToast.getTextOfLatestToast());

        scan(openScanner(home), "Meeting room B, third floor");
        Dialog text = ShadowDialog.getLatestDialog();
        assertTrue(text.isShowing());
        assertTrue(shows(text.getWindow().getDecorView(), "Meeting room B, third floor"));
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
