/*
 * Events a speech recognizer reports to its client: speech start and end, errors, recognized text
 * and input volume.
 */
package com.galvonex.assistant.recognition;

public interface RecognitionCallback {

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onError(String errorCode, String description);

    void onResult(String text, boolean isLast, String resultText);

    void onVolume(float value);
}
