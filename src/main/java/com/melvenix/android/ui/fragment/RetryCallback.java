package com.melvenix.android.ui.fragment;

/**
 * Single-method interface, so it can be given as a lambda.
 */
public interface RetryCallback {

    /**
     * 重试
     */
    void onRetry();
}
