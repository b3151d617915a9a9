/*
 * Declares how callbacks are delivered: each method takes the Request, one callback interface, and
 * either byte counts or a result code. The implementation decides on which thread the callback
 * runs and whether it runs at all.
 */
package com.download.callback;

import com.sdk.common.download.Request;

public interface DownloadEventListener {

    void notifySingleProgress(Request task, DownloadCallbacks.SingleCallback listener, long bytesDone, long bytesTotal);

    /**
     * In the shown implementation, only ResultCodes.RESULT_SUCCESS selects the success method; any
     * other code goes to the failure method as the reason.
     */
    void notifySingleResult(Request task, DownloadCallbacks.SingleCallback listener, int resultCode);

    void notifyTransferProgress(Request task, DownloadCallbacks.TransferCallback listener, int mId, long bytesDone, long bytesTotal);

    void notifyTransferResult(Request task, DownloadCallbacks.TransferCallback listener, int mId, int resultCode);

    void notifyPrepareResult(Request task, DownloadCallbacks.PrepareCallback listener, int resultCode);

    void notifyFileResult(Request task, DownloadCallbacks.FileCallback listener, int resultCode);
}
