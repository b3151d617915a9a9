package com.galvonex.security.fingerprint;

import android.content.Context;
import android.os.Build;

import com.galvonex.fingerprint.core.base.BaseAuthenticator;
import com.galvonex.fingerprint.provider.AndroidFingerprintAuthenticator;
import com.galvonex.fingerprint.provider.MeizuFingerprintAuthenticator;
import com.galvonex.fingerprint.provider.SamsungPassAuthenticator;
import com.galvonex.security.fingerprint.callback.FingerprintListener;

/**
 * 指纹验证入口：依次尝试系统（Android 6.0+）、三星 Pass 与魅族指纹，使用第一个可用的。
 */
public class FingerprintManager {

    private BaseAuthenticator authenticator;

    public FingerprintManager(Context context, final FingerprintListener.ErrorListener errorListener) {
        BaseAuthenticator.AuthenticatorListener listener = new BaseAuthenticator.AuthenticatorListener() {
            @Override
            public void onError(Throwable e) {
                if (errorListener != null) {
                    errorListener.onError(e);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndroidFingerprintAuthenticator android = new AndroidFingerprintAuthenticator(context, listener);
            if (android.isHardwareDetected()) {
                authenticator = android;
                return;
            }
        }
        SamsungPassAuthenticator samsung = new SamsungPassAuthenticator(context, listener);
        if (samsung.isHardwareDetected()) {
            authenticator = samsung;
            return;
        }
        MeizuFingerprintAuthenticator meizu = new MeizuFingerprintAuthenticator(context, listener);
        if (meizu.isHardwareDetected()) {
            authenticator = meizu;
        }
    }

    /**
     * True when a sensor exists and a fingerprint is enrolled.
     */
    public boolean isHardwareAvailable() {
        return authenticator != null && authenticator.isEnabled();
    }

    public void authenticate(int maxAvailableTimes, final FingerprintListener.FingerprintCallback callback) {
        if (authenticator == null) {
            callback.onStartFailed();
            return;
        }
        authenticator.authenticate(maxAvailableTimes, new BaseAuthenticator.ResultCallback() {
            @Override
            public void onSucceeded() {
                callback.onSuccess();
            }

            @Override
            public void onNotMatch(int availableTimes) {
                callback.onNotMatch(availableTimes);
            }

            @Override
            public void onFailed(boolean deviceLocked) {
                callback.onFailed(deviceLocked);
            }

            @Override
            public void onStartFailed() {
                callback.onStartFailed();
            }
        });
    }

    public void cancelAuth() {
        if (authenticator != null) {
            authenticator.cancel();
        }
    }
}
