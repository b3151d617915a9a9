/*
 * Contract for receiving scan progress, completion and error notifications.
 */
package com.galvonex.scan.callback;

public interface QrcodeCallback {
    void onScanProgress(int type, Object progress);

    void onScanComplete();

    void onScanError(String error);
}
