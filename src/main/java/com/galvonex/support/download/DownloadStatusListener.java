package com.galvonex.support.download;

import com.galvonex.download.DownloadListener2;

/**
 * Status listener of a download started through DownloadHelper; the status codes are those of
 * DownloadListener2 (0 started, 1 progress, 2 ended, 3 failed, 4 no network, 5 checksum failed,
 * 6 received, 7 already running).
 */
public interface DownloadStatusListener extends DownloadListener2 {
}
