package com.galvonex.ui.contract;

import android.content.Intent;
import android.view.View;

import com.galvonex.ui.view.IProfileQrView;

/**
 * The personal QR card's presenter as its screen calls it.
 */
public interface IProfileQrPresenter {

    void setView(IProfileQrView view);

    void start();

    void refresh();

    void showEnlargedCard();

    void showMoreDialog(View view);

    void shareQrImage(View view);

    void shareQrImageToWeChat(View view);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
