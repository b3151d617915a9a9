package com.galvonex.ui.view;

import android.graphics.Bitmap;

import com.dornemex.eas.eclite.model.ContactPerson;

/**
 * The personal QR card screen as ProfileQrPresenter drives it.
 */
public interface IProfileQrView {

    void showLoading();

    void hideLoading();

    /**
     * officialPhone is the phone shown on the card, empty when there is none.
     */
    void showPersonInfo(ContactPerson personInfo, String officialPhone);

    /**
     * A null bitmap clears the code.
     */
    void setQrCodeBitmap(Bitmap bitmap);

    void setAddPermission(boolean canAdd);
}
