/*
 * Decodes a QR code either from a file path or from a Bitmap through RequestManager, and reports
 * progress code 4 with the QrCodeResult, or an error message, to the QrcodeCallback. The path
 * constructor starts decoding at once, so the callback must be registered before the request
 * completes. The bitmap constructor takes the callback directly and decodes only when cancel() is
 * called.
 */
package com.galvonex.scan.decode;

import android.graphics.Bitmap;

import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.qrcode.codec.QrBitmapDecoder;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.callback.ScanListener;

public class QrCodeDecoder implements ScanListener {

    /**
     * Read only when the request finishes, in handleSuccess or handleError.
     */
    public QrcodeCallback callback;

    /**
     * Set only by the bitmap constructor; the path constructor leaves it null.
     */
    private Bitmap bitmap;

    public QrCodeDecoder(String url){
        decodeUrl(url);
    }

    // Decodes the bitmap handed to the constructor
    @Override
    public void cancel() {
        decodeBitmap(bitmap);
    }

    public QrCodeDecoder(Bitmap bitmap, QrcodeCallback callback) {
        this.bitmap = bitmap;
        this.callback = callback;

    }

    /**
     * The result is kept in a field of the anonymous request callback so that the later success
     * step can report it. The bitmap is recycled right after decoding, so the caller must not draw
     * or reuse it afterwards.
     */
    private void decodeBitmap(final Bitmap bitmap) {
        RequestManager.request(null, new RequestManager.RequestCallback() {

            QrCodeResult qrCodeResult = null;

            public void decode(String param) throws AbsException {
                qrCodeResult = QrBitmapDecoder.decodeQrBitmap(bitmap);

                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            public void handleSuccess(String result) {
                callback.onScanProgress(4, qrCodeResult);
            }

            public void handleError(String result, AbsException e) {
                callback.onScanError(e.getMessage());
            }

            // run, success and fail cast their argument to String; decode and handleSuccess ignore
            // it, and handleError uses only the exception.
            @Override
            public void run(Object result) throws AbsException {
                decode((String) result);
            }

            @Override
            public void success(Object result) {
                handleSuccess((String) result);
            }

            @Override
            public void fail(Object result, AbsException e) {
                handleError((String) result, e);
            }
        });
    }

    /**
     * Same flow as decodeBitmap, but the image is read from the url path using the application
     * context, and nothing is recycled.
     */
    private void decodeUrl(final String url) {
        RequestManager.request(null, new RequestManager.RequestCallback() {

            QrCodeResult qrCodeResult = null;

            public void decode(String param) throws AbsException {
                qrCodeResult = QrBitmapDecoder.decodeQrFromPath(SystemUtils.getContext(), url);
            }

            public void handleSuccess(String result) {
                callback.onScanProgress(4, qrCodeResult);
            }

            public void handleError(String result, AbsException e) {
                callback.onScanError(e.getMessage());
            }

            @Override
            public void run(Object result) throws AbsException {
                decode((String) result);
            }

            @Override
            public void success(Object result) {
                handleSuccess((String) result);
            }

            @Override
            public void fail(Object result, AbsException e) {
                handleError((String) result, e);
            }
        });
    }
    @Override
    public void registerListener(final QrcodeCallback callback) {
        this.callback = callback;
    }
}
