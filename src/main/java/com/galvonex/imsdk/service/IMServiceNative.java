/*
 * An Android Service that hosts the IMService binder. onCreate builds one ServiceStub, which is
 * returned from both onBind and asBinder, and every IMService method forwards straight to that
 * stub. onCreate also stores the application context in IMServiceProxy.appContext and sets
 * ApiContext.ready to true. The stub exists only after onCreate, so a forwarding call made before
 * then would hit a null stub.
 */
package com.galvonex.imsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.galvonex.imsdk.PushObserver;
import com.galvonex.imsdk.IMService;
import com.galvonex.imsdk.IpcRequest;
import com.galvonex.imsdk.YunConnectionListener;
import com.galvonex.imsdk.facade.ApiContext;

public class IMServiceNative extends Service implements IMService {
    private ServiceStub stub;

    @Override
    public void addListener(final PushObserver callback) throws RemoteException {
        stub.addListener(callback);
    }

    @Override
    public void dispatch(IpcRequest callback, Bundle properties) throws RemoteException {
        stub.dispatch(callback, properties);
    }

    @Override
    public void setPushCallback(YunConnectionListener callback) throws RemoteException {
        stub.setPushCallback(callback);
    }

    @Override
    public void configure(final String openToken, final String deviceId,
                          final String userAgent, final boolean removeCache) throws RemoteException {
        stub.configure(openToken, deviceId, userAgent, removeCache);
    }

    @Override
    public IBinder asBinder() {
        return stub;
    }

    @Override
    public void removeListener(final PushObserver callback) throws RemoteException {
        stub.removeListener(callback);
    }

    @Override
    public void cancelAll() throws RemoteException {
        stub.cancelAll();
    }

    @Override
    public void setPushEnabled(boolean enabled) throws RemoteException {
        stub.setPushEnabled(enabled);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ServiceStub's constructor starts its two worker threads, so they start once for each
        // service instance created here.
        stub = new ServiceStub();

        // This fills the shared static context in the process that hosts this service, without
        // creating an IMServiceProxy instance.
        IMServiceProxy.appContext = this.getApplicationContext();

        ApiContext.ready = true;
    }

    @Override
    public void setDebugMode(boolean debug) throws RemoteException {
        stub.setDebugMode(debug);
    }
}
