/*
 * Serves the CloudCubeManager Binder calls in this process by forwarding start to fetchConfig and
 * query to getValue on the same-named singleton from the other package. getInstance hands out one
 * lazily created shared instance.
 */
package com.melvenix.android.service.a;

import android.os.RemoteException;

public class CloudCubeService extends CloudCubeManager.CloudCubeManagerStub {

    private static CloudCubeService instance = null;

    public static CloudCubeService getInstance() {
        // The second check inside the class lock stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (CloudCubeService.class) {
                if (instance == null) {
                    instance = new CloudCubeService();
                }
            }
        }

        return instance;
    }

    @Override
    public void start() throws RemoteException {
        com.galvonex.cloudcube.CloudCubeManager.getInstance().fetchConfig();
    }

    @Override
    public String query(String group, String key, String defaultVal) throws RemoteException {
        return com.galvonex.cloudcube.CloudCubeManager.getInstance().getValue(group, key, defaultVal);
    }
}
