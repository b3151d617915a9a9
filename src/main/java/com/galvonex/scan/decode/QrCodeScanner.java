/*
 * Handles an already-decoded QrCodeResult synchronously in the constructor through
 * ScanResultHandler and records whether that succeeded. It replays the outcome when a callback
 * registers: progress code 2 with the result, or the exception's message as an error.
 */
package com.galvonex.scan.decode;

import android.content.Context;

import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.scan.ScanResultHandler;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.callback.ScanListener;
import com.galvonex.scan.callback.ScanPauseListener;

public class QrCodeScanner implements ScanListener {

    private ScanResultHandler scanner;
    private boolean decodeSucceeded = false;
    private String errorMessage;

    public QrcodeCallback callback;
    private QrCodeResult qrCodeResult;

    private Context context;

    @Override
    public void cancel() {
    }

    public QrCodeScanner(QrCodeResult result, Context context, String fromSource){
        this.context = context;
        qrCodeResult = result;
        // A pause request from the handler becomes onScanComplete, which needs a callback that is
        // already registered.
        scanner = new ScanResultHandler(context, fromSource, new ScanPauseListener() {

            @Override
            public void pause() {
                QrCodeScanner.this.callback.onScanComplete();
            }
        });
        decode(result);
    }

    /**
     * Any exception from the handler counts as failure and keeps its message; errorMessage stays
     * null on success.
     */
    private void decode(QrCodeResult result) {
        try {
            scanner.onQrCodeScanned(result);
            decodeSucceeded = true;
        }catch (Exception e) {
            decodeSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    @Override
    public void registerListener(QrcodeCallback callback) {
        this.callback = callback;
        // Reported on each registerListener call, so registering again replays the same outcome.
        if(decodeSucceeded) {
            this.callback.onScanProgress(2, qrCodeResult);
        } else {
            this.callback.onScanError(errorMessage);
        }
    }
}
