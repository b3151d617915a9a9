/*
 * Base for IPC requests: each task carries a Bundle of properties, returned through getProperties,
 * and an integer priority that defines its natural ordering. Subclasses set the type keys and
 * priority; onResponse here ignores the reply.
 */
package com.galvonex.imsdk.task;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.galvonex.imsdk.IpcRequest;

public abstract class BaseTask extends IpcRequest.Stub implements Comparable {

    public static int PRIORITY_HIGH = 1;
    public static int PRIORITY_NORMAL = 50;
    public static int PRIORITY_LOW = 100;

    public static int ERROR_UNKNOWN = 233;


    public int priority = 0;
    public Bundle properties = new Bundle();

    public BaseTask() { }

    public void setTypes(int ipcType, int type) {
        properties.putInt("type", ipcType);
        properties.putInt("sub_type", type);
    }

    @Override
    public void onResponse(byte[] result) throws RemoteException { }

    @Override
    public int compareTo(@NonNull Object object) {
        BaseTask task = (BaseTask) object;
        // Ascending order puts smaller values first: PRIORITY_HIGH 1 before PRIORITY_NORMAL 50
        // before PRIORITY_LOW 100.
        return priority > task.priority ? 1 : (priority < task.priority) ? -1 : 0;
    }

    @Override
    public Bundle getProperties() {
        return properties;
    }
}
