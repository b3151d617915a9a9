package com.galvonex.scan.preview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The QR scan frame drawn over the camera preview (the zxing client's viewfinder view).
 */
public class QrCodeForegroundPreview extends com.galvonex.qrcode.a.ViewfinderView {

    public QrCodeForegroundPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
