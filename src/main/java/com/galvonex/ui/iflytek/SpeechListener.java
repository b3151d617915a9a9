/*
 * Callbacks that receive the recognized text or a cancellation from a speech popup.
 */
package com.galvonex.ui.iflytek;

public interface SpeechListener {
    void onSpeechResult(String result);

    void onSpeechCancel();
}
