/*
 * Groups two callback interfaces with identical methods for delivering recognized text and the end
 * of recognition.
 */
package com.galvonex.ui.iflytek;

public interface VoiceCallbacks {
    interface VoiceTextObserver {
        void onTextResult(String text);

        void onRecognitionEnd();
    }

    interface VoiceTextCallback {
        void onTextResult(String text);

        void onRecognitionEnd();
    }
}
