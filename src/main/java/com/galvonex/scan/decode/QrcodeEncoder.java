/*
 * Static factories for the ScanListener implementations in this package. The scanner, generator,
 * image scanner and URL decoder start their work inside their constructors, while the bitmap
 * decoder waits for cancel(); the caller then registers a QrcodeCallback on the returned listener.
 */
package com.galvonex.scan.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.callback.ScanListener;

import java.util.Date;

public class QrcodeEncoder {

    public static ScanListener newScanner(Context context, QrCodeResult result) {
        // An empty source tag is passed on to ScanResultHandler.
        return newScannerWithText(context, result, "");
    }

    public static ScanListener newScannerWithText(Context context, QrCodeResult result, String textFrom) {
        return new QrCodeScanner(result, context, textFrom);
    }

    public static ScanListener newBitmapScanner(Bitmap b, QrcodeCallback callback) {
        return new QrCodeDecoder(b, callback);
    }

    @Deprecated
    public static ScanListener newScannerFromText(Context context, String resultText) {
        // Wraps the raw text as a QR_CODE result stamped with the current time in milliseconds.
        QrCodeResult qrCodeResult = new QrCodeResult(resultText, "QR_CODE", new Date().getTime());
        return newScanner(context, qrCodeResult);
    }

    public static ScanListener newGenerator(Context context, int width, int height, String content, Bitmap logo) {
        return new QrCodeGenerator(context, width, height, content, logo);
    }

    public static ScanListener newImageScanner(Context context, String imagePath, String textFrom) {
        return new ImageQrScanner(context, imagePath, textFrom);
    }

    public static ScanListener newUrlDecoder(final String url) {
        return new QrCodeDecoder(url);
    }
}
