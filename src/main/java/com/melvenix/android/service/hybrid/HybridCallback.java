package com.melvenix.android.service.hybrid;

import android.os.Binder;
import android.os.IBinder;

import com.melvenix.android.service.webview.IRemoteWebViewListener;

/**
 * Callback of a hybrid app opened through HybridService; the opened web view keeps it as its
 * IRemoteWebViewListener.
 */
public interface HybridCallback extends IRemoteWebViewListener {

    String DESCRIPTOR = "com.melvenix.android.service.hybrid.HybridCallback";

    void onResponse(String uri) throws android.os.RemoteException;

    abstract class Stub extends Binder implements HybridCallback {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
