/*
 * Declares a two-method Binder interface, start and query, together with the usual stub and proxy
 * pair. A caller turns an IBinder into this interface through asInterface, which returns either
 * the same-process object or a proxy. The proxy packs the arguments into a Parcel and sends code 1
 * for start or code 2 for query. The stub's onTransact unpacks them in the same order and calls
 * the concrete implementation. Both sides share one descriptor string, which each call writes
 * first and the stub checks before reading anything else.
 */
package com.melvenix.android.service.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CloudCubeManager extends IInterface {

    void start() throws RemoteException;

    /**
     * Through the proxy, group, key and defaultVal are written and read back in this order, so the
     * order must stay the same on both sides.
     */
    String query(String group, String key, String defaultVal)
            throws RemoteException;

    abstract class CloudCubeManagerStub extends Binder implements CloudCubeManager {

        public CloudCubeManagerStub() {
            // Registering under the descriptor makes queryLocalInterface on this object return
            // itself, which lets asInterface skip the proxy inside one process.
            attachInterface(this, "com.melvenix.android.service.cloudcube.ICloudCubeManager");
        }

        public static CloudCubeManager asInterface(IBinder binder) {
            CloudCubeManager manager;
            if (binder == null) {
                manager = null;
            } else {
                IInterface local = binder
                        .queryLocalInterface("com.melvenix.android.service.cloudcube.ICloudCubeManager");
                // A null or non-matching local interface means the binder lives elsewhere, so
                // every call must go through a proxy that marshals it.
                if ((local == null) || (!(local instanceof CloudCubeManager))) {
                    manager = new CloudCubeManagerProxy(binder);
                } else {
                    manager = ((CloudCubeManager) local);
                }
            }

            return manager;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean handled = true;
            switch (code) {
                case 1: {
                    // enforceInterface throws a SecurityException if the caller's token is not
                    // this descriptor, before any argument is read.
                    data.enforceInterface("com.melvenix.android.service.cloudcube.ICloudCubeManager");
                    this.start();
                    reply.writeNoException();
                    break;
                }
                case 2: {
                    data.enforceInterface("com.melvenix.android.service.cloudcube.ICloudCubeManager");
                    // Reads the three strings in the order the proxy wrote them: group, key,
                    // defaultVal.
                    String result = this.query(data.readString(), data.readString(), data.readString());
                    // The no-exception header must come before the result so the proxy's
                    // readException passes and its readString lands on the value.
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                // interface transaction: reply with the descriptor
                case 1598968902: {
                    reply.writeString("com.melvenix.android.service.cloudcube.ICloudCubeManager");
                    break;
                }
                default: {
                    // Codes other than 1, 2 and the descriptor query fall through to Binder's own
                    // handling, and its return value is passed back.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                }
            }

            return handled;
        }

        private static class CloudCubeManagerProxy implements CloudCubeManager {

            private IBinder mRemote;

            CloudCubeManagerProxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public String query(String group, String key, String defaultVal) throws RemoteException {
                Parcel data = Parcel.obtain();

                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melvenix.android.service.cloudcube.ICloudCubeManager");
                    data.writeString(group);
                    data.writeString(key);
                    data.writeString(defaultVal);
                    // Code 2 selects query in the stub's switch.
                    this.mRemote.transact(2, data, reply, 0);
                    // Rethrows on this side any exception the remote implementation reported,
                    // before the result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void start() throws RemoteException {
                Parcel data = Parcel.obtain();

                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melvenix.android.service.cloudcube.ICloudCubeManager");
                    // Code 1 selects start; only the exception header is read back, as no result
                    // is sent.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }

    }
}
