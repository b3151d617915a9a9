/*
 * Builds a QR code bitmap for url, with an optional logo, through RequestManager as soon as it is
 * constructed. It reports the bitmap with progress code 1, or reports an error message prefixed
 * with the create_qr_error string. The callback is read only when the request finishes, so
 * registerListener has to come before that.
 */
package com.galvonex.scan.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.hqy.yzj.R;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.qrcode.codec.QrCodeEncoder;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.callback.ScanListener;

public class QrCodeGenerator implements ScanListener {

    private QrcodeCallback callback;

    @Override
    public void cancel() {
    }

    public QrCodeGenerator(final Context context, final int qrWidth, final int qrHeight,
            final String url, final Bitmap logo){
        generateQrCode(context, qrWidth, qrHeight, url, logo);
    }

    private void generateQrCode(final Context context, final int qrWidth, final int qrHeight,
            final String url, final Bitmap logo) {
        RequestManager.request(null, new RequestManager.RequestCallback() {

            // Holds the encoded bitmap between the generate step and handleSuccess.
            Bitmap qrBitmap = null;

            public void generate(String param) throws AbsException {
                qrBitmap = QrCodeEncoder.createQrCode(url, qrWidth, qrHeight, logo);
            }

            public void handleSuccess(String result) {
                callback.onScanProgress(1, qrBitmap);
            }

            public void handleError(String result, AbsException e) {
                // The localized prefix is followed directly by the exception message, with no
                // separator.
                callback.onScanError(CursorUtils.getStringById(R.string.create_qr_error)+ e.getMessage());
            }

            @Override
            public void run(Object result) throws AbsException {
                generate((String) result);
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
