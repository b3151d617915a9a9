/*
 * Notifies the caller that a wake word was recognized.
 */
package com.galvonex.assistant.wakeup;

public interface WakeupCallback {

    void onSuccess();
}
