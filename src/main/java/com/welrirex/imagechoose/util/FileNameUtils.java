package com.welrirex.imagechoose.util;

/**
 * Parts of a file name or URL.
 */
public class FileNameUtils {

    /** The extension after the last '.', lower case, without query or fragment; "" when none. */
    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        int cut = name.length();
        for (char c : new char[]{'?', '#'}) {
            int i = name.indexOf(c);
            if (i >= 0 && i < cut) {
                cut = i;
            }
        }
        String path = name.substring(0, cut);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash && dot < path.length() - 1 ? path.substring(dot + 1).toLowerCase() : "";
    }

    /** The name after the last '/'. */
    public static String getName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
