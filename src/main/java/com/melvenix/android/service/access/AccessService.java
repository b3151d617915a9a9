package com.melvenix.android.service.access;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder handle of the keep-alive process's accessibility side (DefendBinder.getAccessService);
 * the client keeps it in ServiceBinder.
 */
public interface AccessService extends IInterface {

    String DESCRIPTOR = "com.melvenix.android.service.access.AccessService";

    abstract class Stub extends Binder implements AccessService {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AccessService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AccessService) {
                return (AccessService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements AccessService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
