/*
 * Declares a one-method Binder callback that reports a status message with two ints, along with
 * its stub and proxy. asInterface returns the local object within one process, or wraps a remote
 * binder in a proxy. The proxy writes the descriptor, then the message, status and type, and sends
 * code 1. The stub checks the descriptor, reads those values in the same order and calls
 * onStatusChanged.
 */
package com.melvenix.android.service.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallbackListener extends IInterface {

    void onStatusChanged(String message, int status, int type) throws RemoteException;

    abstract class Stub extends Binder implements CallbackListener {

        public Stub() {
            // Attaching under this descriptor lets asInterface find the object locally; the string
            // must equal the one the proxy writes and the stub enforces.
            this.attachInterface(this, "com.melvenix.android.service.download.IDownloadCallBack");
        }

        public static CallbackListener asInterface(IBinder binder) {
            CallbackListener listener;
            if (binder == null) {
                listener = null;
            } else {
                IInterface local = binder
                        .queryLocalInterface("com.melvenix.android.service.download.IDownloadCallBack");
                // A missing or non-matching local interface means the binder is remote, so a proxy
                // marshals each call.
                if ((local == null) || (!(local instanceof CallbackListener))) {
                    listener = new DownloadCallBackProxy(binder);
                } else {
                    listener = ((CallbackListener) local);
                }
            }

            return listener;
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
                    data.enforceInterface("com.melvenix.android.service.download.IDownloadCallBack");
                    // Reads the message, then status, then type, matching the proxy's write order;
                    // swapping the two ints would mix them up with no error.
                    this.onStatusChanged(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                }
                // interface transaction: reply with the descriptor
                case 1598968902: {
                    reply.writeString("com.melvenix.android.service.download.IDownloadCallBack");
                    break;
                }
                default: {
                    // Codes other than 1 and the descriptor query go to Binder's own handling.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                }
            }

            return handled;
        }

        private static class DownloadCallBackProxy implements CallbackListener {

            private IBinder mRemote;

            DownloadCallBackProxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onStatusChanged(String message, int status, int type) throws RemoteException {
                Parcel data = Parcel.obtain();

                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melvenix.android.service.download.IDownloadCallBack");
                    data.writeString(message);
                    data.writeInt(status);
                    data.writeInt(type);
                    // Flags 0 makes this a two-way call, so the caller blocks until the listener
                    // returns; readException then rethrows anything it threw.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are released even when the call
                    // fails.
                    reply.recycle();
                    data.recycle();
                }

            }
        }

    }
}
