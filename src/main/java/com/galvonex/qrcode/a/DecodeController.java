/*
 * Wraps one DecodeThread built from the camera manager with the "utf-8" character set. It tells
 * the callback when decoding starts and stops so the scan-line animation follows along.
 * requestDecode posts message code 9 with no delay.
 */
package com.galvonex.qrcode.a;


/**
 * Owns the decode thread and calls the callback's onDecodeStarted() when decoding starts and
 * onDecodeStopped() when it stops.
 */
public class DecodeController implements DecodeControl {

    private DecodeThread decodeThread;
    private DecodeControl.Callback callback;

    public DecodeController(CameraManager manager, DecodeControl.Callback callback) {
        this.callback = callback;
        decodeThread = new DecodeThread(callback, null, null, "utf-8",
                manager);
    }

    public void startDecoding() {
        decodeThread.start();
        callback.onDecodeStarted();
    }

    public void stopDecoding() {
        // The callback is told first, so the animation ends before the thread is shut down
        // synchronously.
        if (callback != null) {
            callback.onDecodeStopped();
        }
        if (decodeThread != null) {
            decodeThread.quitSynchronously();
        }

    }

    public void requestDecode() {
        if (decodeThread != null) {
            decodeThread.sendEmptyMessageDelayed(9, 0L);
        }
    }

    public DecodeThread getDecodeThread() {
        return decodeThread;
    }

    public void restartDecoding() {
        if (decodeThread == null) {
            startDecoding();
        }
        // A restart always notifies the callback and resumes the existing thread instead of
        // creating a new one.
        if (callback != null) {
            callback.onDecodeStarted();
        }
        if (decodeThread != null) {
            decodeThread.resume();
        }
    }
}
