package com.melvenix.android.upload;

import com.melvenix.android.upload.core.Uploader;

/**
 * Hands out the one file uploader of the light-app video bridge.
 */
public class RecorderFactory {

    private static Uploader uploader;

    public static synchronized Uploader getUploader() {
        if (uploader == null) {
            uploader = new Uploader();
        }
        return uploader;
    }
}
