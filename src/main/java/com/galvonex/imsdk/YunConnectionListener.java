/*
 * Defines a Binder callback contract for connection events (connected, disconnected, error code,
 * retrying, status change), so one process can report these to another. A sender obtains a
 * YunConnectionListener through Stub.asInterface. In the same process that is the implementing
 * object itself. Across processes it is a Proxy that writes the interface token and any int
 * arguments into a Parcel and calls transact with a method code. On the receiving side
 * Stub.onTransact matches the code, checks the token, reads the ints in the order they were
 * written and calls the implementation. The codes and argument order must agree on both sides.
 */
package com.galvonex.imsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This listener interface listens for connection state changes, for instance,
 * login, disconnection, etc.
 */
public interface YunConnectionListener extends IInterface {

    /**
     * 连接成功或已经连接
     *
     * @throws RemoteException
     */
    public void onConnected() throws RemoteException;

    /**
     * 掉线 待重连
     *
     * @throws RemoteException
     */
    public void onDisconnected() throws RemoteException;

    /**
     * 错误代码
     *
     * @throws RemoteException
     */
    public void onErrorCode(int code) throws RemoteException;

    /**
     * 正在重连
     *
     * @throws RemoteException
     */
    public void onRetry() throws RemoteException;

    /**
     * processing when connection status changed.
     *
     * @throws RemoteException
     */
    public void onStatusChanged(int oldStatus, int newStatus) throws RemoteException;


    /**
     * Receiving side of the interface; implementations extend it and supply the five callbacks,
     * and onTransact turns incoming transactions into those calls.
     */
    public static abstract class Stub extends Binder implements
            YunConnectionListener {
        /**
         * Interface token that Proxy writes before any arguments, that enforceInterface checks,
         * and that INTERFACE_TRANSACTION returns; both processes must use the same string or every
         * call is rejected.
         */
        private static final String DESCRIPTOR = "com.galvonex.imsdk.YunConnectionListener";

        /**
         * Method codes shared by Proxy and onTransact; each must stay unique, and a value changed
         * on only one side sends calls to the wrong method.
         */
        static final int TRANSACTION_onConnected = 0x01;
        static final int TRANSACTION_onDisconnected = 0x02;
        static final int TRANSACTION_onErrorCode = 0x03;
        static final int TRANSACTION_onRetry = 0x04;
        static final int TRANSACTION_onStatusChanged = 0x05;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, which
            // is how asInterface avoids a Proxy in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * Returns null for a null binder, the local implementation when the binder belongs to this
         * process, and otherwise a new Proxy around the binder.
         */
        public static YunConnectionListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof YunConnectionListener))) {
                return ((YunConnectionListener) iin);
            }
            // The binder belongs to another process, so each call on the returned object becomes a
            // transaction.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Framework query for the interface name; it is answered with the token and no
                // method runs.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return (true);
                }
                case TRANSACTION_onConnected: {
                    // Reads the token the Proxy wrote first and rejects the parcel if it does not
                    // match DESCRIPTOR, before any arguments are read.
                    data.enforceInterface(DESCRIPTOR);
                    this.onConnected();
                    // Marks the reply as successful so the caller's readException returns
                    // normally.
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onDisconnected: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDisconnected();
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onErrorCode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The single int written by Proxy.onErrorCode.
                    _arg0 = data.readInt();
                    this.onErrorCode(_arg0);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onRetry: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRetry();
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onStatusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Reads oldStatus and then newStatus, the same order as the writes in
                    // Proxy.onStatusChanged; reordering either side swaps the two values.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onStatusChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return (true);
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller side used for a remote binder: each method obtains a data and a reply parcel,
         * writes the token and arguments, transacts, rethrows any remote exception and recycles
         * both parcels.
         */
        private static class Proxy implements YunConnectionListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onRetry() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that waits for the stub's reply, unlike a
                    // one-way transaction.
                    mRemote.transact(TRANSACTION_onRetry, _data, _reply, 0);
                    // Rethrows an exception the stub recorded in the reply; after writeNoException
                    // it returns normally.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStatusChanged(int oldStatus, int newStatus)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(oldStatus);
                    _data.writeInt(newStatus);
                    mRemote.transact(TRANSACTION_onStatusChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onErrorCode(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    mRemote.transact(TRANSACTION_onErrorCode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onConnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDisconnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onDisconnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
