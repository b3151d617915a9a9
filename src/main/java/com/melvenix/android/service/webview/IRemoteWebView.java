package com.melvenix.android.service.webview;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The remote web view, as BinderPool hands it out for pool code 0 (FindBugsActivity's JS bridge
 * test page).
 */
public interface IRemoteWebView extends IInterface {

    /**
     * Opens url in the hybrid web view, titled title, as light app appId; empty values are left
     * out.
     */
    void openLightApp(String title, String appId, String url, IRemoteWebViewListener listener) throws RemoteException;
}
