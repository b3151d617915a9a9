package com.melvenix.android.update;

/**
 * Result of an app update check or download, as a code (the handlers switch on 1..9: no update,
 * failures, done).
 */
public interface FingerprintCallback {
    void onUpdateEvent(int result);
}
