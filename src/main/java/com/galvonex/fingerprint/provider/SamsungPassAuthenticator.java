/*
 * Adapts the Samsung Pass SDK to the base authenticator. The constructor initialises Spass,
 * creates a SpassFingerprint, and records feature support and registered fingers. startListening
 * posts startIdentify to the UI thread. Its listener stores the code from onFinished in
 * mResultCode, and onCompleted turns that code into a success, a failure, an error or no
 * notification. stopListening also posts cancelIdentify through runOnUiThread.
 */
package com.galvonex.fingerprint.provider;

import android.content.Context;

import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;
import com.galvonex.fingerprint.core.base.BaseAuthenticator;

/***
 * 三星指纹识别
 */
public class SamsungPassAuthenticator extends BaseAuthenticator {

    private SpassFingerprint spassManager;
    /**
     * Holds the last onFinished code until onCompleted reads it. If onCompleted sees the initial
     * -1, the default branch reports notifyError(false).
     */
    private int mResultCode = -1;

    public SamsungPassAuthenticator(Context ctx, AuthenticatorListener listener) {
        super(ctx, listener);
        try {
            Spass mySpass = new Spass();
            // initialize runs before the SpassFingerprint is built and the feature is queried. If
            // any of these throws, the catch skips every flag that was not yet set.
            mySpass.initialize(mContext);
            spassManager = new SpassFingerprint(mContext);
            setHardwareDetected(mySpass.isFeatureEnabled(0));
            setFingerprintEnrolled(spassManager.hasRegisteredFinger());
        } catch (Throwable e) {
            logError(e);
        }
    }

    @Override
    protected void startListening() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    spassManager.startIdentify(new SpassFingerprint.IdentifyListener() {
                        @Override
                        public void onFinished(int i) {
                            mResultCode = i;
                        }

                        @Override
                        public void onStarted() {

                        }

                        @Override
                        public void onCompleted() {
                            // Codes 0 and 100 map to success and the listed group to notifyFailed.
                            // Code 8 sends no notification at all. Any other value, such as the
                            // initial -1, goes to notifyError(false).
                            switch (mResultCode) {
                                case 0:
                                case 100:
                                    notifySucceeded();
                                    break;
                                case 4:
                                case 7:
                                case 9:
                                case 12:
                                case 13:
                                case 16:
                                case 51:
                                    notifyFailed();
                                    break;
                                case 8://不需要考虑
                                    break;
                                default:
                                    notifyError(false);
                                    break;
                            }
                        }

                        @Override
                        public void onReady() {

                        }
                    });
                } catch (Throwable e) {
                    // Only an invalid-state exception of type 1 is reported as true, and it is not
                    // logged. Every other throwable is logged and reported as false.
                    if (e instanceof SpassInvalidStateException) {
                        SpassInvalidStateException ise = (SpassInvalidStateException) e;
                        if (ise.getType() == 1) {
                            notifyError(true);
                        } else {
                            logError(e);
                            notifyError(false);
                        }
                    } else {
                        logError(e);
                        notifyError(false);
                    }
                }
            }
        });
    }

    @Override
    protected void stopListening() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Null when the constructor's SDK setup threw before the manager was created.
                    if (spassManager != null) {
                        spassManager.cancelIdentify();
                    }
                } catch (Throwable e) {
                    logError(e);
                }
            }
        });
    }
}
