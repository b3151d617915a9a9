/*
 * Estimates how wide a string displays by counting characters in a wide range as 2 and Latin-1
 * characters as 1.
 */
package com.galvonex.contact.helper;

import android.text.TextUtils;

/**
 * 字符串长度工具类
 */
public class TextWidthUtils {
    /**
     * 获取文本域宽度，中文字符占两个字符宽度，英文字符占一个字符宽度
     */
    public static int getDisplayWidth(String text) {
        int width = 0;
        if (!TextUtils.isEmpty(text)) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                // Characters from 0x0100 to 0x0390 add nothing; "ab中" gives 1 + 1 + 2 = 4, and
                // null or empty text gives 0.
                if (c >= 0x0391 && c <= 0xFFE5) {
                    //中文字符
                    width += 2;
                } else if (c >= 0x0000 && c <= 0x00FF) {
                    //英文字符
                    width += 1;
                }
            }
        }
        return width;
    }

}
