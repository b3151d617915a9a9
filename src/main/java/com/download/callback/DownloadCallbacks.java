/*
 * Groups the four listener interfaces that download stages report to. In each one, a success
 * method receives the Request and a failure method receives an int reason code. Two of them also
 * report byte progress, and TransferCallback adds an id to every call.
 */
package com.download.callback;

import com.sdk.common.download.Request;

public class DownloadCallbacks {

    public interface PrepareCallback {

        void onPrepareFinished(Request task);

        void onPrepareFailed(int reason);
    }

    public interface SingleCallback {

        void onSingleProgress(long receivedBytes, long totalBytes);

        void onSingleFinished(Request task);

        void onSingleFailed(int reason);
    }

    public interface TransferCallback {

        void onTransferProgress(int mId, long receivedBytes, long totalBytes);
        void onTransferSuccess(int mId, Request task);
        void onTransferFailed(int mId, int reason);
    }

    public interface FileCallback {

        void onFileFinished(Request task);

        void onFileFailed(int reason);
    }
}
