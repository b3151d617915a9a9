package com.galvonex.account.login.contract;

/**
 * View interface for Login based on MVP architecture.
 */
public interface LoginView {
    /**
     * Called when login succeeds.
     */
    void onLoginSuccess();

    /**
     * Called when verification code has been sent.
     */
    void onCodeSent();

    /**
     * Called when login fails.
     */
    void onLoginFailed(String message);

    /**
     * Called after phone number validation and request is submitted successfully.
     */
    void onPhoneSubmitted(String phone);
}
