/*
 * Converts a comma-separated "red,green,blue,alpha" string of decimal values into an Android color
 * int. It builds an "#AARRGGBB" hex string and passes that to Color.parseColor. Bad input ends in
 * an IllegalArgumentException.
 */
package com.galvonex.utils;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.Log;

public final class ColorUtil {

    private static String toHexPair(int i) {
        StringBuilder builder = new StringBuilder();
        String hexString = Integer.toHexString(i);
        // A single hex digit is zero-padded, so 5 becomes "05" and 255 stays "ff". Values above
        // 255 or below 0 give a different width, and parseColor then rejects the string.
        if (hexString.length() == 1) {
            builder.append("0");
        }
        builder.append(hexString);
        return builder.toString();
    }

    @ColorInt
    public static int parseRgbaString(String rgbs) throws IllegalArgumentException {
        if (rgbs == null) {
            throw new IllegalArgumentException("格式错误");
        }
        String[] rgbaArray = rgbs.split(",");
        if (rgbaArray.length != 4) {
            throw new IllegalArgumentException("格式错误");
        }
        // 0~3 分别对应 red green blue alpha
        StringBuilder sb = new StringBuilder("#");
        // Alpha is written first because parseColor reads #AARRGGBB. For example, "255,0,0,128"
        // becomes "#80ff0000".
        sb.append(toHexPair(Integer.parseInt(rgbaArray[3])));
        for (int i = 0; i < rgbaArray.length - 1; i++) {
            // Non-numeric parts, or parts with spaces such as " 0", make parseInt throw
            // NumberFormatException, which is itself an IllegalArgumentException.
            int index = Integer.parseInt(rgbaArray[i]);
            sb.append(toHexPair(index));
        }
        String color = sb.toString();
        Log.d("ColorUtil", "颜色解析成功 [" + rgbs + "] => " + color);
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            Logger.e("ColorUtil", color + "不能解析成Color", e);
            throw new IllegalArgumentException(color + "不能解析成Color", e);
        }
    }
}
