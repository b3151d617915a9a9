/*
 * Lets a scan source take a QrcodeCallback and be cancelled.
 */
package com.galvonex.scan.callback;

public interface ScanListener {

    void registerListener(QrcodeCallback callback);

    void cancel();
}
