package com.melvenix.android.service.status;

import android.os.RemoteException;

import com.melvenix.android.service.download.CallbackManager;

/**
 * Runs the task requests on the download registry of the same process.
 */
public class StatusServiceImpl extends StatusService.Stub {
    private static StatusServiceImpl instance = null;

    private StatusServiceImpl() {
    }

    public static StatusServiceImpl getInstance() {
        if (instance == null) {
            synchronized (StatusServiceImpl.class) {
                if (instance == null) {
                    instance = new StatusServiceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void flush() throws RemoteException {
        CallbackManager.getInstance().startService();
    }

    @Override
    public void cancelTask(String taskId) throws RemoteException {
        CallbackManager.getInstance().removeTask(taskId);
    }
}
