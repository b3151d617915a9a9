/*
 * Adapts the SDK speech synthesizer to the Synthesizer interface, passing one shared listener to
 * every speak call so that completion reaches the callback.
 */
package com.galvonex.assistant.synthesis.iflytek;

import android.content.Context;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.galvonex.assistant.synthesis.SynthesisCallback;
import com.galvonex.assistant.synthesis.Synthesizer;

public class IflytekSynthesizer implements Synthesizer {

    private SpeechSynthesizer synthesizer;

    private SynthesizerListener synthesizerListener;

    public IflytekSynthesizer(Context context, SynthesisCallback callback) {
        synthesizer = SpeechSynthesizer.createSynthesizer(context, null);
        synthesizerListener = new IflytekSynthesizerListener(callback);
    }

    @Override
    public void destroy() {
        synthesizer.destroy();
    }

    @Override
    public void speak(String text) {
        // Stops any speech in progress first, so each speak call interrupts whatever is playing
        // and starts the new text.
        synthesizer.stopSpeaking();
        synthesizer.startSpeaking(text, synthesizerListener);
    }

    @Override
    public void stopSpeaking() {
        if (synthesizer.isSpeaking()) {
            synthesizer.stopSpeaking();
        }
    }
}
