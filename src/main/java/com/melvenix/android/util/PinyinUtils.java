package com.melvenix.android.util;

import android.icu.text.Transliterator;

/**
 * Pinyin of a Chinese name, without tones or spaces ("张三" gives "zhangsan"), for sorting and
 * search; other characters pass through. A null name gives "".
 */
public class PinyinUtils {

    private static Transliterator transliterator;

    private static synchronized Transliterator get() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator;
    }

    public static String getPinyin(String name) {
        if (name == null) {
            return "";
        }
        return get().transliterate(name).replace(" ", "");
    }
}
