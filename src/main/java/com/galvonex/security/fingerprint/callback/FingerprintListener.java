package com.galvonex.security.fingerprint.callback;

/**
 * Callbacks of FingerprintManager.
 */
public interface FingerprintListener {

    interface ErrorListener {
        void onError(Throwable e);
    }

    interface FingerprintCallback {
        void onSuccess();

        /**
         * The finger did not match; availableTimes attempts are left.
         */
        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailed();
    }
}
