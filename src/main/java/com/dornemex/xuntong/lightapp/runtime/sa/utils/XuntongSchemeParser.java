/*
 * Splits a "xuntong:function:data" link into a (function, data) pair, giving two empty strings for
 * empty, non-xuntong or too-short input.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.text.TextUtils;
import android.util.Pair;

public class XuntongSchemeParser {

    public static Pair<String, String> parseXuntongScheme(String scheme) {
        String function = "";
        String data = "";
        if (!TextUtils.isEmpty(scheme)) {
            if (scheme.startsWith("xuntong:")) {
                // split drops trailing empty parts, and parts after the third are ignored.
                // Example: "xuntong:open:a:b" gives ("open", "a"), while "xuntong:open:" splits
                // into two parts and gives ("", "").
                String[] links = scheme.split(":");
                if (links.length >= 3) {
                    function = links[1];
                    data = links[2];
                }
            }
        }
        return new Pair<>(function, data);
    }
}
