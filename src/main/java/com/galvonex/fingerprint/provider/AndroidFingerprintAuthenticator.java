/*
 * Wraps the support-library FingerprintManagerCompat for the base authenticator. The constructor
 * probes hardware and enrolled fingerprints on API 23 and up. startListening opens an
 * authentication session whose callbacks map to notifySucceeded, notifyFailed and notifyError.
 * stopListening cancels that session through the shared CancellationSignal.
 */
package com.galvonex.fingerprint.provider;

import android.content.Context;
import android.os.Build;
import android.support.v4.os.CancellationSignal;

import com.galvonex.fingerprint.core.base.BaseAuthenticator;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Android 6.0 指纹识别
 */
public class AndroidFingerprintAuthenticator extends BaseAuthenticator {

    private FingerprintManagerCompat fingerprintManager;
    private CancellationSignal mCancellationSignal;

    public AndroidFingerprintAuthenticator(Context ctx, AuthenticatorListener listener) {
        super(ctx, listener);
        // Below API 23 the manager stays null, and this constructor never sets the hardware or
        // enrolment flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                fingerprintManager = FingerprintManagerCompat.from(mContext);
                setHardwareDetected(fingerprintManager.isHardwareDetected());
                setFingerprintEnrolled(fingerprintManager.hasEnrolledFingerprints());
            } catch (Throwable e) {
                logError(e);
            }
        }
    }

    @Override
    protected boolean shouldSkipStart() {
        return false;
    }

    @Override
    protected void startListening() {
        try {
            // A fresh signal is made for each session, and stopListening cancels whichever one was
            // created last.
            mCancellationSignal = new CancellationSignal();
            // Passes no crypto object, flags 0 and a null handler.
            fingerprintManager.authenticate(null, 0, mCancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);

                    notifySucceeded();
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);

                    // Only error code 7 is reported as true; every other code is reported as
                    // false.
                    notifyError(errorCode == 7);
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();

                    notifyFailed();
                }
            }, null);
        } catch (Throwable e) {
            // Any throwable here, including one from a manager never created below API 23, is
            // logged and turned into notifyError(false).
            logError(e);
            notifyError(false);
        }
    }

    @Override
    protected void stopListening() {
        try {
            // Null when stopListening runs before any session was started.
            if (mCancellationSignal != null) {
                mCancellationSignal.cancel();
            }
        } catch (Throwable e) {
            logError(e);
        }
    }
}
