/*
 * Decodes a QR code from an image file and, when one is found, passes it to ScanResultHandler and
 * then reports to the registered QrcodeCallback. Decoding starts in the constructor through a URL
 * decoder from QrcodeEncoder, so registerListener must be called before that decoder answers; an
 * empty path starts nothing, and no callback ever fires.
 */
package com.galvonex.scan.decode;

import android.content.Context;

import com.hqy.yzj.R;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.scan.ScanResultHandler;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.callback.ScanListener;
import com.galvonex.scan.callback.ScanPauseListener;

public class ImageQrScanner implements ScanListener {
    private QrcodeCallback callback;
    private ScanResultHandler scanner;
    private String fromSource;

    @Override
    public void cancel() {
    }

    public ImageQrScanner(final Context context, final String imagePath, final String fromSource) {
        this.fromSource = fromSource;
        decodeImageQr(context, imagePath);
    }

    private void decodeImageQr(final Context context, final String imagePath) {
        if (StringUtils2.isEmpty(imagePath)) {
            return;
        }
        QrcodeEncoder.newUrlDecoder(imagePath).registerListener(new QrcodeCallback() {
            @Override
            public void onScanProgress(int progress, Object result) {
                if (result != null) {
                    // An empty fromSource falls back to the local-image source tag; the pause
                    // listener does nothing here.
                    scanner = new ScanResultHandler(context, StringUtils2.isEmpty(fromSource) ? "IS_FROM_SCAN_LOCAL_IMAGE" : fromSource, new ScanPauseListener() {

                        @Override
                        public void pause() {
                        }
                    });
                    scanner.onQrCodeScanned((QrCodeResult) result);
                    // Progress code 3 is sent on both branches, with the QrCodeResult when a code
                    // was found or with the toast text when none was read, so listeners tell the
                    // cases apart by the object's type.
                    callback.onScanProgress(3, result);
                } else {
                    ToastUtils.showShortToast(context, context.getString(R.string.toast_3));
                    callback.onScanProgress(3, CursorUtils.getStringById(R.string.toast_3));
                }
            }

            @Override
            public void onScanError(String error) {
                // Decoder errors pass straight through to the registered callback.
                callback.onScanError(error);
            }

            @Override
            public void onScanComplete() {
                // do nothing
            }
        });
    }

    @Override
    public void registerListener(QrcodeCallback callback) {
        this.callback = callback;
    }
}
