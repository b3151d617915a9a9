/*
 * Declares the Binder interface for driving downloads: a start call, two ways to run a typed task,
 * a direct download with force flag, extra data and length, removal of one download and cancelling
 * all of them. asInterface returns the same-process object or a proxy. Each proxy call method
 * writes the descriptor and its arguments and sends a fixed code, and the stub's onTransact checks
 * the descriptor, reads the arguments in the same order and calls the implementation. The codes
 * are startService 1, startTask 2, queueTask 3, startDownload 4, removeTask 5 and stopAll 6, and
 * they must match on both sides.
 */
package com.melvenix.android.service.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallbackRegistry extends IInterface {

    void startService() throws RemoteException;

    /**
     * Arguments are sent in declaration order, with force encoded as an int and length as a long.
     */
    void startDownload(String key, String url, String path, boolean force, String extra, long length)
            throws RemoteException;

    void startTask(int type, String url, String name, String path) throws RemoteException;

    void queueTask(int type, String url, String name, String path) throws RemoteException;

    void removeTask(String key) throws RemoteException;

    void stopAll() throws RemoteException;

    abstract class Stub extends Binder implements CallbackRegistry {

        public Stub() {
            // Registering the descriptor makes queryLocalInterface return this object, so callers
            // in the same process call it directly without marshalling.
            this.attachInterface(this, "com.melvenix.android.service.download.IDownloadManager");
        }

        public static CallbackRegistry asInterface(IBinder binder) {
            CallbackRegistry registry;
            if (binder == null) {
                registry = null;
            } else {
                IInterface local = binder
                        .queryLocalInterface("com.melvenix.android.service.download.IDownloadManager");
                // A null or non-matching local interface means the binder is remote, so a proxy is
                // created to marshal each call.
                if ((local == null) || (!(local instanceof CallbackRegistry))) {
                    registry = new DownloadManagerProxy(binder);
                } else {
                    registry = ((CallbackRegistry) local);
                }
            }

            return registry;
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
                    // enforceInterface throws if the token the caller wrote is not this
                    // descriptor, before any argument is read.
                    data.enforceInterface("com.melvenix.android.service.download.IDownloadManager");
                    this.startService();
                    reply.writeNoException();
                    break;
                }
                case 2: {
                    data.enforceInterface("com.melvenix.android.service.download.IDownloadManager");
                    // Reads type as an int, then url, name and path, the order in which the
                    // proxy's startTask writes them.
                    this.startTask(data.readInt(), data.readString(), data.readString(),
                            data.readString());
                    reply.writeNoException();
                    break;
                }
                case 3: {
                    data.enforceInterface("com.melvenix.android.service.download.IDownloadManager");
                    // Same parcel layout as code 2; only the method called differs.
                    this.queueTask(data.readInt(), data.readString(), data.readString(),
                            data.readString());
                    reply.writeNoException();
                    break;
                }
                case 4: {
                    data.enforceInterface("com.melvenix.android.service.download.IDownloadManager");
                    // readInt() != 0 turns the proxy's 1 or 0 back into force, so any nonzero int
                    // counts as true; length is read last as a long.
                    this.startDownload(data.readString(), data.readString(), data.readString(),
                            data.readInt() != 0, data.readString(), data.readLong());
                    reply.writeNoException();
                    break;
                }
                // interface transaction: reply with the descriptor
                case 1598968902: {
                    // This descriptor query does no enforceInterface, and its position among the
                    // cases has no effect on dispatch.
                    reply.writeString("com.melvenix.android.service.download.IDownloadManager");
                    break;
                }
                case 5: {
                    data.enforceInterface("com.melvenix.android.service.download.IDownloadManager");
                    // The parcel holds only the key string after the token.
                    this.removeTask(data.readString());
                    reply.writeNoException();
                    break;
                }
                case 6: {
                    data.enforceInterface("com.melvenix.android.service.download.IDownloadManager");
                    this.stopAll();
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Unknown codes return Binder's own result directly, so handled stays true
                    // only for the cases above.
                    return super.onTransact(code, data, reply, flags);
                }
            }

            return handled;
        }

        private static class DownloadManagerProxy implements CallbackRegistry {

            private IBinder mRemote;

            DownloadManagerProxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            @Override
            public void startService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melvenix.android.service.download.IDownloadManager");
                    // Code 1 with only the token; nothing else follows in the parcel.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startDownload(String key, String url, String path, boolean force, String extra, long length) throws RemoteException {
                // forceFlag starts at 1 and drops to 0 only when force is false, so true is sent
                // as 1 and false as 0.
                int forceFlag = 1;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melvenix.android.service.download.IDownloadManager");
                    data.writeString(key);
                    data.writeString(url);
                    data.writeString(path);
                    if (!force) {
                        forceFlag = 0;
                    }

                    data.writeInt(forceFlag);
                    data.writeString(extra);
                    // For example, startDownload("k", "u", "/p", true, "e", 1024) writes the
                    // token, then "k", "u", "/p", 1, "e" and 1024L, which the stub reads back in
                    // the same order.
                    data.writeLong(length);
                    // Code 4 selects startDownload in onTransact.
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void startTask(int type, String url, String name, String path)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melvenix.android.service.download.IDownloadManager");
                    data.writeInt(type);
                    data.writeString(url);
                    data.writeString(name);
                    data.writeString(path);
                    // Code 2 is startTask; queueTask sends the same fields under code 3.
                    this.mRemote.transact(2, data, reply, 0);
                    // Rethrows on the caller's side any exception the implementation reported.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void queueTask(int type, String url, String name, String path)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melvenix.android.service.download.IDownloadManager");
                    data.writeInt(type);
                    data.writeString(url);
                    data.writeString(name);
                    data.writeString(path);
                    // Code 3 routes to queueTask even though the parcel layout matches startTask.
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeTask(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melvenix.android.service.download.IDownloadManager");
                    data.writeString(key);
                    // Code 5 carries only the key string.
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void stopAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melvenix.android.service.download.IDownloadManager");
                    // Code 6 with no arguments; the stub then calls stopAll.
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are released even if transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
