/*
 * Converts a bitmap into ESC/POS bit-image commands. It sets zero line spacing and centring, then
 * emits the image in 24-dot-high bands with three bytes per column. Finally it restores the
 * default line spacing.
 */
package com.galvonex.escpos.command;

import android.graphics.Bitmap;

/**
 * Bitmap 转字节数组
 */
public class BitmapRasterizer {
    private static int[] bit7Mask = new int[]{0, 0x80};
    private static int[] bit6Mask = new int[]{0, 0x40};
    private static int[] bit5Mask = new int[]{0, 0x20};
    private static int[] bit4Mask = new int[]{0, 0x10};
    private static int[] bit3Mask = new int[]{0, 0x8};
    private static int[] bit2Mask = new int[]{0, 0x4};
    private static int[] bit1Mask = new int[]{0, 0x2};

    public static byte[] toRasterBytes(Bitmap bitmap) {
        // Sized for one bit per pixel plus 1000 bytes of headroom, then trimmed to k bytes at the
        // end. For 320x320 this is 13800 bytes, of which 13532 are used.
        byte[] buffer = new byte[bitmap.getWidth() * bitmap.getHeight() / 8 + 1000];

        int k = 0;

        buffer[k++] = 0x1B;
        buffer[k++] = 0x33;
        buffer[k++] = 0x00;// 设置行距为0的点
        buffer[k++] = 0x1B;
        buffer[k++] = 0x61;
        buffer[k++] = 0x01;//居中

        // Float division makes the band count round up, so a height of 320 gives 14 bands.
        for (int j = 0; j < bitmap.getHeight() / 24f; j++) {
            buffer[k++] = 0x1B;
            buffer[k++] = 0x2A;  //携带数据
            // Mode 33 is 24-dot double density. nL and nH give the column count as width mod 256
            // and width / 256.
            buffer[k++] = 33;
            buffer[k++] = (byte) (bitmap.getWidth() % 256);  //nL
            buffer[k++] = (byte) (bitmap.getWidth() / 256);  //nH
            for (int i = 0; i < bitmap.getWidth(); i++) {
                // Each column packs 24 vertical pixels into 3 bytes. buffer[k] += buffer[k] + b
                // doubles the byte and adds the bit, so the top pixel ends up in the high bit.
                for (int m = 0; m < 3; m++) {
                    for (int n = 0; n < 8; n++) {
                        byte b = pixelBit(i, j * 24 + m * 8 + n, bitmap);
                        buffer[k] += buffer[k] + b;
                    }
                    k++;
                }
            }
            buffer[k++] = 10;// 换行

        }
        buffer[k++] = 0x1B;
        buffer[k++] = 0x32;
        byte[] zk = new byte[k];
        System.arraycopy(buffer, 0, zk, 0, k);
        return zk;
    }

    private static int luminance(int r, int g, int b) {
        return (int) (0.299 * r + 0.587 * g + 0.114 * b);
    }

    private static byte pixelBit(int i, int j, Bitmap bitmap) {
        byte b = 0;
        if (i < bitmap.getWidth() && j < bitmap.getHeight()) {
            int pixel = bitmap.getPixel(i, j);
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            int gray = luminance(red, green, blue);
            // A gray value below 128 prints a dot; pure red gives 76 and prints. Rows past the
            // height read as 0, which pads the last band.
            b = (byte) (gray < 128 ? 1 : 0);
        }

        return b;
    }
}
