/*
 * Probes and drives the vendor FingerprintService. The constructor gets the singleton and marks
 * hardware present only when Build.MANUFACTURER contains MEIZU, in any letter case. It marks
 * fingerprints enrolled when the id array is non-empty, then releases the service. startListening
 * obtains the service again and authenticates against all enrolled ids, and stopListening releases
 * it.
 */
package com.galvonex.fingerprint.provider;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vendor.meizu.FingerprintService;
import com.galvonex.fingerprint.core.base.BaseAuthenticator;

public class MeizuFingerprintAuthenticator extends BaseAuthenticator {

    private FingerprintService meizuManager;

    public MeizuFingerprintAuthenticator(Context ctx, AuthenticatorListener listener) {
        super(ctx, listener);
        try {
            meizuManager = FingerprintService.getInstance();
            if (meizuManager != null) {
                setHardwareDetected(isMeizuDevice(Build.MANUFACTURER));
                int[] fingers = meizuManager.getFingerprintIds();
                setFingerprintEnrolled(fingers != null && fingers.length > 0);
            }
        } catch (Throwable e) {
            logError(e);
        }
        // Runs even when probing threw, so the instance used for probing is not held between
        // sessions.
        releaseManager();
    }

    private void releaseManager() {
        try {
            if (meizuManager != null) {
                meizuManager.release();
            }
        } catch (Throwable e) {
            logError(e);
        }
    }

    private boolean isMeizuDevice(String manufacturer) {
        // A null or empty manufacturer yields false; upper-casing lets "Meizu" match.
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toUpperCase().contains("MEIZU");
    }

    @Override
    protected void startListening() {
        try {
            // Obtained again because both the constructor and stopListening release it.
            meizuManager = FingerprintService.getInstance();
            // Only success and failure are forwarded; the int and boolean passed to
            // onAuthenticated are ignored.
            meizuManager.startAuthentication(new FingerprintService.Listener() {
                @Override
                public void onAuthenticated(int i, boolean b) {
                    notifySucceeded();
                }

                @Override
                public void onAuthFailed() {
                    notifyFailed();
                }
            }, meizuManager.getFingerprintIds());

        } catch (Throwable e) {
            logError(e);
            notifyError(false);
        }
    }

    @Override
    protected void stopListening() {
        releaseManager();
    }
}
