package com.melvenix.android.remote;

import com.melvenix.android.service.access.AccessService;

/**
 * Process-wide holder for one AccessService; only a setter exists here, so the stored
 * service is never read in this class.
 */
public class ServiceBinder {

    private static ServiceBinder instance = null;

    private AccessService service = null;

    private ServiceBinder() {
    }

    /**
     * Lazily creates the single instance with a double-checked lock.
     */
    public static ServiceBinder getInstance() {
        if (instance == null) {
            synchronized (ServiceBinder.class) {
                // Second null check under the lock stops two racing threads from each creating an
                // instance.
                if (instance == null) {
                    instance = new ServiceBinder();
                }
            }
        }
        return instance;
    }

    public void setService(AccessService service) {
        this.service = service;
    }

}
