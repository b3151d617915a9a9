/*
 * Renders a Bundle as text such as {a=1; b=x; } by walking its keys in keySet order.
 */
package com.galvonex.imsdk.mars.util;

import android.os.Bundle;

public class BundleFormatter {
    public static String format(Bundle bundle) {
        StringBuilder bundleStr = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // A nested Bundle is formatted recursively and inlined as its own braces, without its
            // key or a separator.
            if (value instanceof Bundle) {
                bundleStr.append(format((Bundle) value));
            } else {
                bundleStr.append(key).append("=").append(value).append("; ");
            }
        }
        return bundleStr.append("}").toString();
    }
}
