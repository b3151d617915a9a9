package com.melvenix.android.download;

import com.melvenix.android.download.core.FileDownloader;

/**
 * Holds the one shared FileDownloader of the process.
 */
public class DownloadManager {

    private static FileDownloader downloader;

    public static synchronized FileDownloader getDownloader() {
        if (downloader == null) {
            downloader = new FileDownloader();
        }
        return downloader;
    }
}
