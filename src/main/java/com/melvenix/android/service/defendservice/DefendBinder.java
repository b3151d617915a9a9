package com.melvenix.android.service.defendservice;

import android.os.RemoteException;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.service.access.AccessService;
import com.melvenix.android.service.access.AccessServiceImpl;
import com.melvenix.android.service.download.CallbackListener;
import com.melvenix.android.service.download.CallbackManager;
import com.melvenix.android.service.download.CallbackRegistry;
import com.melvenix.android.service.permission.IPermissionManager;
import com.melvenix.android.service.permission.PermissionManagerImpl;
import com.melvenix.android.service.status.StatusService;
import com.melvenix.android.service.status.StatusServiceImpl;
import com.galvonex.accessibilitysdk.AccessibilityController;

/**
 * Process-wide binder that hands out the singleton status, permission, access and callback
 * services to bound clients.
 */
public class DefendBinder extends IDefendService.Stub {
    private static DefendBinder instance = null;

    /**
     * Building the binder also sets up the accessibility controller, so the application instance
     * must exist before the first getInstance call.
     */
    private DefendBinder() {
        AccessibilityController.getInstance()
                .setAppContext(MelvenixApplication.getInstance().getApplicationContext());
        AccessibilityController.getInstance().init();
    }

    /**
     * Double-checked lazy creation; instance is not volatile, so the outer null check relies on
     * the lock for a fully built object.
     */
    public static DefendBinder getInstance() {
        if (instance == null) {
            synchronized (DefendBinder.class) {
                if (instance == null) {
                    instance = new DefendBinder();
                }
            }
        }

        return instance;
    }

    @Override
    public StatusService getStatusService() throws RemoteException {
        return StatusServiceImpl.getInstance();
    }

    @Override
    public IPermissionManager getPermissionManager() throws RemoteException {
        return PermissionManagerImpl.getInstance();
    }

    @Override
    public AccessService getAccessService() throws RemoteException {
        return AccessServiceImpl.getInstance();
    }

    @Override
    public CallbackRegistry getCallbackRegistry() throws RemoteException {
        return CallbackManager.getInstance();
    }

    @Override
    public void addCallback(CallbackListener listener) throws RemoteException {
        // A null listener reaches here when the client passed null, since asInterface maps a null
        // binder to null.
        CallbackManager.getInstance().setCallback(listener);
    }

    @Override
    public void removeCallback(CallbackListener listener) throws RemoteException {
    }
}
