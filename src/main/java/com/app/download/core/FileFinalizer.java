package com.app.download.core;

import com.sdk.common.download.Request;

/**
 * The last stage of a download: turns the downloaded temporary file into the saved file.
 */
public interface FileFinalizer {
    boolean finalizeFile(Request task);
}
