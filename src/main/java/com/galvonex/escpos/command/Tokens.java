/*
 * Builds raw ESC/POS command byte arrays for the printer. It also has a QR helper that renders
 * content with ZXing into a 320x320 bitmap and passes it to BitmapRasterizer. Each method returns
 * a new array.
 */
package com.galvonex.escpos.command;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;
import java.util.Map;

/**
 * 打印命令
 */
public class Tokens {

    public static byte[] initPrinter() {
        return new byte[]{0x1B, 0x40};
    }

    public static byte[] lineFeed() {
        return new byte[]{0x0A};
    }

    public static byte[] boldOff() {
        return new byte[]{0x1B, 0x45, 0x00};
    }

    public static byte[] boldOn() {
        return new byte[]{0x1B, 0x45, 0x01};
    }

    public static byte[] cutPaper() {
        return new byte[]{0x1D, 0x56, 0x42, 0x01};
    }

    /**
     * ESC a n: 0 is left, 1 centre, 2 right.
     */
    public static byte[] setAlignment(int alignment) {
        return new byte[]{0x1B, 0x61, (byte) alignment};
    }

    /**
     * GS ! n: the high nibble sets the width multiplier and the low nibble the height multiplier,
     * each stored as the factor minus one.
     */
    public static byte[] setTextSize(int size) {
        return new byte[]{0x1D, 0x21, (byte) size};
    }

    /**
     * Uses equal width and height factors of level+1, so 2 gives 0x22, which is triple size.
     * Levels outside 0 to 7 fall back to normal size.
     */
    public static byte[] setTextZoom(int level) {
        switch (level) {
            case 0:
                return setTextSize(0x00);

            case 1:
                return setTextSize(0x11);

            case 2:
                return setTextSize(0x22);

            case 3:
                return setTextSize(0x33);

            case 4:
                return setTextSize(0x44);

            case 5:
                return setTextSize(0x55);

            case 6:
                return setTextSize(0x66);

            case 7:
                return setTextSize(0x77);

            default:
                return setTextSize(0x00);
        }
    }

    /**
     * ESC J n feeds n motion units. The byte cast keeps only the low 8 bits, so 300 becomes 44.
     */
    public static byte[] feedLines(int lines) {
        return new byte[]{0x1B, 0x4A, (byte) lines};
    }

    public static byte[] encodeQrCode(String content) {
        byte[] bytes;

        try {
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, String> hints = new Hashtable<>();

            // UTF-8 lets non-ASCII content be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            int w = 320, h = 320;
            BitMatrix bm = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, hints);

            int[] pixels = new int[w * h];

            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Set modules become opaque black and the rest opaque white, so pixelBit
                    // prints exactly the QR modules.
                    if (bm.get(x, y))
                        pixels[y * w + x] = 0xff000000;
                    else
                        pixels[y * w + x] = 0xffffffff;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

            bytes = BitmapRasterizer.toRasterBytes(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            // An encoding failure is logged and yields an empty array instead of throwing.
            bytes = new byte[0];
        }

        return bytes;
    }
}
