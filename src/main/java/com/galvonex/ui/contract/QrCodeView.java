/*
 * Takes a UserListView callback and declares settings loading and the display of selected tags, a
 * QR code and a search hint.
 */
package com.galvonex.ui.contract;

import com.galvonex.ui.view2.UserListView;

import java.util.List;

public interface QrCodeView {

    void setCallback(UserListView callback);

    void loadSettings();

    void showSelectedTags(List<String> list);

    void showQrCode(String qrCode, String name, String image);

    void showSearchHint(String reason);
}
