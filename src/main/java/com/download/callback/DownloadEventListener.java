package com.download.callback;

import com.download.core.DownloadRequest;

/**
 * Sink for download events; each method reports progress or a result to the given listener, and an
 * implementation picks the thread that listener runs on.
 */
public interface DownloadEventListener {

    void notifySingleProgress(DownloadRequest task, DownloadCallbacks.SingleCallback listener, long bytesDone, long bytesTotal);

    void notifySingleResult(DownloadRequest task, DownloadCallbacks.SingleCallback listener, int resultCode);

    void notifyTransferProgress(DownloadRequest task, DownloadCallbacks.TransferCallback listener, int mId, long bytesDone, long bytesTotal);

    void notifyTransferResult(DownloadRequest task, DownloadCallbacks.TransferCallback listener, int mId, int resultCode);

    void notifyPrepareResult(DownloadRequest task, DownloadCallbacks.PrepareCallback listener, int resultCode);

    void notifyFileResult(DownloadRequest task, DownloadCallbacks.FileCallback listener, int resultCode);
}
