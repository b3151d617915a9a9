/*
 * Notifies the caller when spoken output finishes without error.
 */
package com.galvonex.assistant.synthesis;

public interface SynthesisCallback {

    void onComplete();
}
