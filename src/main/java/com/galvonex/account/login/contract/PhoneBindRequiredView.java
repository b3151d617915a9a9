package com.galvonex.account.login.contract;

/**
 * View interface for handling phone not bound scenario
 */
public interface PhoneBindRequiredView {
    /**
     * Called by LoginPresenter only when its view implements this interface and login fails with
     * ERR_CODE_JDY_PHONE_NOT_BIND.
     */
    void onPhoneNotBound();
}
