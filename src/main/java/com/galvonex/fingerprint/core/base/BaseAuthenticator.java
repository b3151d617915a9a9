package com.galvonex.fingerprint.core.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 指纹识别的公共流程：次数计数、结果分发与异常上报。子类只负责开始/停止监听，
 * 并用 notifySucceeded / notifyFailed / notifyError 报告结果。
 */
public abstract class BaseAuthenticator {

    protected Context mContext;

    private final AuthenticatorListener mListener;
    private ResultCallback mCallback;
    private boolean hardwareDetected = false;
    private boolean fingerprintEnrolled = false;
    private int maxAvailableTimes = 3;
    private int failedTimes = 0;
    private boolean authenticating = false;

    public BaseAuthenticator(Context context, AuthenticatorListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * Starts listening for at most maxAvailableTimes attempts. An authenticator that is not usable
     * reports onStartFailed at once.
     */
    public void authenticate(int maxAvailableTimes, ResultCallback callback) {
        this.mCallback = callback;
        this.maxAvailableTimes = maxAvailableTimes;
        this.failedTimes = 0;
        if (!isEnabled()) {
            if (callback != null) {
                callback.onStartFailed();
            }
            return;
        }
        if (shouldSkipStart()) {
            return;
        }
        authenticating = true;
        startListening();
    }

    public void cancel() {
        if (authenticating) {
            authenticating = false;
            stopListening();
        }
    }

    /**
     * Subclasses return true when listening must not start now.
     */
    protected boolean shouldSkipStart() {
        return false;
    }

    protected abstract void startListening();

    protected abstract void stopListening();

    protected void notifySucceeded() {
        cancel();
        if (mCallback != null) {
            mCallback.onSucceeded();
        }
    }

    /**
     * A finger that does not match; after the last allowed attempt this ends as a failure.
     */
    protected void notifyFailed() {
        failedTimes++;
        if (failedTimes >= maxAvailableTimes) {
            cancel();
            if (mCallback != null) {
                mCallback.onFailed(false);
            }
        } else if (mCallback != null) {
            mCallback.onNotMatch(maxAvailableTimes - failedTimes);
        }
    }

    /**
     * An error that ends the attempt; deviceLocked tells that the sensor is locked out.
     */
    protected void notifyError(boolean deviceLocked) {
        cancel();
        if (mCallback != null) {
            mCallback.onFailed(deviceLocked);
        }
    }

    protected void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected void logError(Throwable e) {
        if (mListener != null) {
            mListener.onError(e);
        }
    }

    protected void setHardwareDetected(boolean hardwareDetected) {
        this.hardwareDetected = hardwareDetected;
    }

    protected void setFingerprintEnrolled(boolean fingerprintEnrolled) {
        this.fingerprintEnrolled = fingerprintEnrolled;
    }

    public boolean isHardwareDetected() {
        return hardwareDetected;
    }

    public boolean isFingerprintEnrolled() {
        return fingerprintEnrolled;
    }

    public boolean isEnabled() {
        return hardwareDetected && fingerprintEnrolled;
    }

    /**
     * Receives the exceptions the vendor SDKs throw.
     */
    public interface AuthenticatorListener {
        void onError(Throwable e);
    }

    public interface ResultCallback {
        void onSucceeded();

        void onNotMatch(int availableTimes);

        void onFailed(boolean deviceLocked);

        void onStartFailed();
    }
}
