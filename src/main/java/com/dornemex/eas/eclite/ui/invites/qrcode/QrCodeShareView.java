/*
 * Presenter contract for the QR share screen. The caller attaches a view and supplies an intent.
 * The implementation then saves, forwards or shares the rendered QR view and parses its caption
 * text.
 */
package com.dornemex.eas.eclite.ui.invites.qrcode;

import android.content.Intent;
import android.view.View;

import com.melvenix.android.base.BasePresenter;
import com.dornemex.eas.eclite.ui.invites.view.QrCodeView;

public interface QrCodeShareView extends BasePresenter{
    /**
     * 转发二维码图片
     * */
    void forwardQrCode(View qrView);

    /**
     * 保存二维码图片
     * */
    void saveQrCodeImage(View qrView);

    void attachView(QrCodeView view);

    /**
     * type=0 分享图片, 其他 分享链接
     * */
    void shareQrCodeByType(View qrView,int type);

    /**
     * 解析二维码的文字 index=0 群名称，index=1 括号内的内容
     * */
    String[] parseQrCodeText(String qrText);


    void setIntent(Intent intent);
}
