/*
 * Forwards the synthesizer's completion to SynthesisCallback and ignores every other progress
 * event.
 */
package com.galvonex.assistant.synthesis.iflytek;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.galvonex.assistant.synthesis.SynthesisCallback;

public class IflytekSynthesizerListener implements SynthesizerListener {

    private SynthesisCallback callback;

    public IflytekSynthesizerListener(SynthesisCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {
    }

    @Override
    public void onCompleted(SpeechError speechError) {
        // onComplete fires only when the completion carries no error; a completion with an error
        // produces no callback, so callers get no signal when speech fails.
        if (speechError == null) {
            callback.onComplete();
        }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {
    }

    @Override
    public void onSpeakBegin() {
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakProgress(int i, int i1, int i2) {
    }

    @Override
    public void onSpeakResumed() {
    }
}
