/*
 * Operations a screen uses to drive a scan session: camera, decoding, torch, and pause/resume.
 */
package com.galvonex.qrcode.a;

public interface CaptureControl {

    void openCamera();

    void restartDecoding();

    void stopDecoding();

    void requestDecode();

    void setTorch(boolean on);

    void pause();

    void resume();
}
