package com.galvonex.qrcode;

import java.io.Serializable;

/**
 * 扫码结果：文本、码制（如 QR_CODE、CODE_128）与识别时间。
 */
public class QrCodeResult implements Serializable {

    private final String text;
    private final String format;
    private final long timestamp;

    public QrCodeResult(String text, String format, long timestamp) {
        this.text = text;
        this.format = format;
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public String getFormat() {
        return format;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
