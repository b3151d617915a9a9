package com.galvonex.qrcode.a;

import com.google.zxing.b.d;
import com.google.zxing.f_2;
import com.google.zxing.m;

/**
 * Owns the f_2 decode thread and calls the callback's ld() when decoding starts and le() when it
 * stops.
 */
public class DecodeController implements m {

    private f_2 decodeThread;
    private m.a_2 callback;

    public DecodeController(d manager, m.a_2 callback) {
        this.callback = callback;
        decodeThread = new f_2(callback, null, null, "utf-8",
                manager);
    }

    public void startDecoding() {
        decodeThread.start();
        callback.ld();
    }

    public void stopDecoding() {
        // The callback is told before the thread is stopped. Each step is skipped if its field is
        // null.
        if (callback != null) {
            callback.le();
        }
        if (decodeThread != null) {
            decodeThread.la();
        }

    }

    public void requestDecode() {
        if (decodeThread != null) {
            decodeThread.sendEmptyMessageDelayed(9, 0L);
        }
    }

    public f_2 getDecodeThread() {
        return decodeThread;
    }

    public void restartDecoding() {
        if (decodeThread == null) {
            startDecoding();
        }
        if (callback != null) {
            callback.ld();
        }
        if (decodeThread != null) {
            decodeThread.resume();
        }
    }
}
