package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.webkit.MimeTypeMap;

/**
 * The mime type of a file or url, from its extension; null when the extension is not known.
 */
public class MimeTypeUtils {

    public static String getMimeType(String url) {
        if (url == null) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.length() == 0) {
            int dot = url.lastIndexOf('.');
            int slash = url.lastIndexOf('/');
            extension = dot > slash ? url.substring(dot + 1) : "";
        }
        if ("js".equalsIgnoreCase(extension)) {
            return "application/javascript";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
