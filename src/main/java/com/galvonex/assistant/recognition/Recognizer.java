/*
 * Operations a caller uses to run a speech recognizer's listening session and to release it.
 */
package com.galvonex.assistant.recognition;

/**
 * 语音识别器
 */
public interface Recognizer {

    void destroy();

    void setNoiseFilter(boolean enabled);

    boolean isListening();

    void startListening();

    void stopListening();
}
