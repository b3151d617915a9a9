package com.melvenix.android.service.webview;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.galvonex.ui.activity.app.HybridAppActivity;
import com.melvenix.android.service.hybrid.HybridCallback;
import com.melvenix.android.service.hybrid.HybridService;

/**
 * The binder behind pool code 0: callers take it as IRemoteWebView or as HybridService. Both open
 * the light app in HybridAppActivity, started from the application context.
 */
public class RemoteWebViewBinder extends Binder implements IRemoteWebView, HybridService {

    public static final String DESCRIPTOR = "com.melvenix.android.service.webview.IRemoteWebView";

    public RemoteWebViewBinder() {
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public void openLightApp(String title, String appId, String url, IRemoteWebViewListener listener) throws RemoteException {
        HybridAppActivity.start(title, appId, url, listener);
    }

    @Override
    public void openApp(String appName, String appId, String url, HybridCallback callback) throws RemoteException {
        openLightApp(appName, appId, url, callback);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
