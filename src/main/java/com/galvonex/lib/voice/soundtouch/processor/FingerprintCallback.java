package com.galvonex.lib.voice.soundtouch.processor;

import com.galvonex.lib.voice.soundtouch.SoundTouchCallback;

/**
 * Changes the tempo, pitch and rate of one audio file with the configured SoundTouch instance and
 * reports the new file.
 */
public interface FingerprintCallback {
    void process(String originalFile, SoundTouchCallback callback);
}
