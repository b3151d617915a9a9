/*
 * Reports a result: a file path on success, a message on failure.
 */
package com.galvonex.lib.voice.soundtouch;

/**
 * 变声后的接口回调
 */

public interface SoundTouchCallback {
    void onSuccess(String filePath);
    void onFail(String message);
}
