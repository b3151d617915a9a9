package com.dornemex.eas.eclite.ui.invites.view;

import android.graphics.Bitmap;

/**
 * The screen that shows a QR code (a group's, an invite's or the user's own), as
 * QrCodeSharePresenter drives it.
 */
public interface QrCodeView {

    /**
     * The head of the card: the picture, the title and a type line, which may be null.
     */
    void showUserInfo(String photoUrl, String title, String type);

    /**
     * The text of the save/share button and the share it does.
     */
    void setSaveImageText(String text, int shareType);

    /**
     * Which QR code is shown.
     */
    void setShareType(int shareType);

    /**
     * The line under the code: what it is for and how long it stays valid.
     */
    void showInvalidTime(String text);

    void showQrCode(Bitmap bitmap);
}
