package com.melvenix.android.service.hybrid;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The hybrid app service, as BinderPool hands it out for pool code 0 (the app centre opens hybrid
 * apps through it when the remote web view is enabled).
 */
public interface HybridService extends IInterface {

    void openApp(String appName, String appId, String url, HybridCallback callback) throws RemoteException;
}
