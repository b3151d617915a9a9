package com.galvonex.qrcode.a;

import android.os.Handler;

import com.google.zxing.Result;

/**
 * A decode loop over camera preview frames (the zxing Android client's capture handler role).
 * Callback is what the loop reports to: results, start/stop, the camera and the viewfinder.
 */
public interface DecodeControl {

    interface Callback {
        void onDecoded(Result rawResult);

        Handler getHandler();

        void drawViewfinder();

        void onDecodeStarted();

        void onDecodeStopped();

        CameraManager getCameraManager();

        ViewfinderView getViewfinderView();
    }
}
