package com.galvonex.qrcode.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.galvonex.qrcode.QrCodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeCodecTest {

    @Test
    public void aGeneratedCodeScansBackToItsText() {
        Bitmap code = QrCodeEncoder.createQrCode("https://example.com/qr?id=42", 300, 300, null);
        assertNotNull(code);

        QrCodeResult result = QrBitmapDecoder.decodeQrBitmap(code);
        assertNotNull(result);
        assertEquals("https://example.com/qr?id=42", result.getText());
        assertEquals("QR_CODE", result.getFormat());
    }
}
