package com.melvenix.android.service.access;

public class AccessServiceImpl extends AccessService.Stub {
    private static AccessServiceImpl instance = null;

    private AccessServiceImpl() {
    }

    public static AccessServiceImpl getInstance() {
        if (instance == null) {
            synchronized (AccessServiceImpl.class) {
                if (instance == null) {
                    instance = new AccessServiceImpl();
                }
            }
        }
        return instance;
    }
}
