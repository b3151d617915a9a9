package com.galvonex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.xuntong.lightapp.runtime.LightAppSession;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hqy.yzj.R;
import com.welrirex.imagechoose.naming.Md5FileNameGenerator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** An app's share QR code: the stand-in's link for the app, shown as a QR code and saved to the camera folder. */
@RunWith(RobolectricTestRunner.class)
public class AppShareQRCodeActivityTest {

    @Test
    public void theAppsLinkIsShownAsAQrCodeAndSavedOnceToTheCameraFolder() throws Exception {
        LightAppSession.loginAs("13800000001", "alice123");
        PortalModel app = PortalModel.parse(new JSONObject("{\"appId\":\"101\",\"appName\":\"Expense Report\"}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppShareQRCodeActivity.class).putExtra("extra_portal_model", app);
        AppShareQRCodeActivity screen = Robolectric.buildActivity(AppShareQRCodeActivity.class, intent).setup().get();
        assertEquals("Expense Report", ((TextView) screen.findViewById(R.id.portal_app_title_txt)).getText().toString());

        ImageView qr = screen.findViewById(R.id.im_qrcode_preview);
        LightAppSession.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("http://127.0.0.1:18080/lightapp/101/index.html", link);

        View saveView = screen.findViewById(R.id.ll_save_view);
        saveView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        saveView.layout(0, 0, saveView.getMeasuredWidth(), saveView.getMeasuredHeight());
        screen.findViewById(R.id.tv_qrcode_saveimage).performClick();
        LightAppSession.waitFor(() -> screen.getString(R.string.ext_260).equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + new Md5FileNameGenerator().generate(link) + ".jpg");
        assertTrue(saved.getPath(), saved.length() > 0);

        // Saving again finds the picture already there.
        screen.findViewById(R.id.tv_qrcode_saveimage).performClick();
        LightAppSession.waitFor(() -> screen.getString(R.string.ext_259).equals(ShadowToast.getTextOfLatestToast()));
    }
}
