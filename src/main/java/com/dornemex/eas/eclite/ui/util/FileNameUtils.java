package com.dornemex.eas.eclite.ui.util;

/**
 * File name and extension from a (decoded) Content-Disposition header value.
 */
public class FileNameUtils {

    /**
     * The value of filename* or filename, without quotes and without a charset prefix
     * (UTF-8''name); null when the header names no file.
     */
    public static String parseFileName(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        String lower = contentDisposition.toLowerCase();
        int index = lower.indexOf("filename*=");
        int start;
        if (index >= 0) {
            start = index + "filename*=".length();
        } else {
            index = lower.indexOf("filename=");
            if (index < 0) {
                return null;
            }
            start = index + "filename=".length();
        }
        String name = contentDisposition.substring(start);
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.trim().replace("\"", "");
        int charsetEnd = name.indexOf("''");
        if (charsetEnd >= 0) {
            name = name.substring(charsetEnd + 2);
        }
        return name.trim();
    }

    /**
     * The text after the last dot of the file name, or "" when it has none.
     */
    public static String getFileExt(String contentDisposition) {
        String name = parseFileName(contentDisposition);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "";
    }
}
