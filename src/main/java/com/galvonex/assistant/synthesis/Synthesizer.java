/*
 * Operations to speak text, interrupt speech and release the speech engine.
 */
package com.galvonex.assistant.synthesis;

/**
 * 语音合成器
 */
public interface Synthesizer {

    void destroy();

    void speak(String text);

    void stopSpeaking();
}
