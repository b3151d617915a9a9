/*
 * Defines a two-method session callback that can be called across processes through Android
 * Binder. A service subclasses the nested stub, whose onTransact unpacks each incoming transaction
 * and calls the matching abstract method. A client turns an IBinder into the interface with
 * asInterface. When the object lives in another process, the client gets a proxy that packs the
 * arguments into a Parcel and blocks on transact. Stub and proxy must agree on the descriptor
 * string, the transaction codes and the order in which each argument is written and read.
 */
package com.galvonex.imsdk.mars.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MarsSessionCallback extends IInterface {
    int onOpenSession(int sessionId, String user) throws RemoteException;
    void notifyBackground(int sessionId, int state) throws RemoteException;

    abstract class MarsSessionCallbackStub extends Binder implements MarsSessionCallback {

        /**
         * Identifies this interface; the proxy writes it as the token and the stub checks it, so
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.galvonex.imsdk.mars.remote.MarsSessionCallback";

        /**
         * The proxy and stub share these codes, so a peer in another process must use the same
         * numbering.
         */
        static final int OPEN_SESSION = IBinder.FIRST_CALL_TRANSACTION;
        static final int NOTIFY_BACKGROUND = IBinder.FIRST_CALL_TRANSACTION + 1;

        public MarsSessionCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MarsSessionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns the local object directly when the binder lives in this process, so calls
            // skip parceling; otherwise wraps it in a proxy.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof MarsSessionCallback)
                return (MarsSessionCallback) iInterface;
            return new MarsSessionCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case OPEN_SESSION: {
                    // Rejects the call if the caller did not write this descriptor as its
                    // interface token.
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    String user = data.readString();
                    int result = this.onOpenSession(sessionId, user);
                    // Marks success before the result, matching the proxy's order of readException
                    // then readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case NOTIFY_BACKGROUND: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    int state = data.readInt();
                    this.notifyBackground(sessionId, state);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class MarsSessionCallbackProxy implements MarsSessionCallback {
            private IBinder mRemote;
            MarsSessionCallbackProxy (IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyBackground(int sessionId, int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    _data.writeInt(state);
                    mRemote.transact(NOTIFY_BACKGROUND, _data, _reply, 0);
                    // Rethrows on this side any exception the stub reported in the reply.
                    _reply.readException();
                } finally {
                    // Returns both parcels to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public int onOpenSession(int sessionId, String user) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    _data.writeString(user);
                    mRemote.transact(OPEN_SESSION, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }
}
