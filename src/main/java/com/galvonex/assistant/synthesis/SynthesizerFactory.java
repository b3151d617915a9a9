/*
 * Creates the synthesizer the app uses; each call returns a new instance wired to the given
 * callback.
 */
package com.galvonex.assistant.synthesis;

import android.content.Context;

import com.galvonex.assistant.synthesis.iflytek.IflytekSynthesizer;

/**
 * @see Synthesizer
 */
public class SynthesizerFactory {

    public static Synthesizer create(Context context, SynthesisCallback callback) {
        return new IflytekSynthesizer(context, callback);
    }
}
