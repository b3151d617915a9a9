/*
 * Callbacks CaptureManager sends to its screen: surface ready, a decoded result, camera opened,
 * and camera error.
 */
package com.galvonex.qrcode.a;

import com.galvonex.qrcode.QrCodeResult;

public interface ScanListener {
    public void onSurfaceReady();
    public void onScanResult(QrCodeResult result);
    public void onCameraOpened();
    public void onCameraError();
}
