/*
 * Binder interface whose single remote call, execute, may throw RemoteException.
 */
package com.android.internal.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteWorker extends IInterface
{
    public void execute() throws RemoteException;
}
