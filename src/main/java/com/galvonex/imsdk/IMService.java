package com.galvonex.imsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of IMServiceNative, the service that keeps the push link in its own process.
 * IMServiceProxy binds it and hands it requests, push observers and the connection listener.
 */
public interface IMService extends IInterface {
    void addListener(PushObserver callback) throws RemoteException;
    void removeListener(PushObserver callback) throws RemoteException;
    void dispatch(IpcRequest callback, Bundle properties) throws RemoteException;
    void setPushCallback(YunConnectionListener callback) throws RemoteException;
    void configure(String openToken, String deviceId, String userAgent, boolean removeCache) throws RemoteException;
    void cancelAll() throws RemoteException;
    void setPushEnabled(boolean enabled) throws RemoteException;
    void setDebugMode(boolean debug) throws RemoteException;
    abstract class Stub extends Binder implements IMService {
        private static final String DESCRIPTOR = "com.galvonex.imsdk.IMService";
        static final int TRANSACTION_addListener = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_removeListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_dispatch = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setPushCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_configure = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_cancelAll = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setPushEnabled = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setDebugMode = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMService) {
                return (IMService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_addListener: {
                    data.enforceInterface(DESCRIPTOR);
                    PushObserver callback = PushObserver.Stub.asInterface(data.readStrongBinder());
                    addListener(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    PushObserver callback = PushObserver.Stub.asInterface(data.readStrongBinder());
                    removeListener(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_dispatch: {
                    data.enforceInterface(DESCRIPTOR);
                    IpcRequest callback = IpcRequest.Stub.asInterface(data.readStrongBinder());
                    Bundle properties = data.readBundle(getClass().getClassLoader());
                    dispatch(callback, properties);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPushCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    YunConnectionListener callback = YunConnectionListener.Stub.asInterface(data.readStrongBinder());
                    setPushCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_configure: {
                    data.enforceInterface(DESCRIPTOR);
                    String openToken = data.readString();
                    String deviceId = data.readString();
                    String userAgent = data.readString();
                    boolean removeCache = data.readInt() != 0;
                    configure(openToken, deviceId, userAgent, removeCache);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelAll: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelAll();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPushEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    setPushEnabled(enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDebugMode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean debug = data.readInt() != 0;
                    setDebugMode(debug);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void addListener(PushObserver callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_addListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeListener(PushObserver callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_removeListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void dispatch(IpcRequest callback, Bundle properties) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeBundle(properties);
                    mRemote.transact(TRANSACTION_dispatch, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPushCallback(YunConnectionListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_setPushCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void configure(String openToken, String deviceId, String userAgent, boolean removeCache) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(openToken);
                    data.writeString(deviceId);
                    data.writeString(userAgent);
                    data.writeInt(removeCache ? 1 : 0);
                    mRemote.transact(TRANSACTION_configure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_cancelAll, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPushEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_setPushEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDebugMode(boolean debug) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(debug ? 1 : 0);
                    mRemote.transact(TRANSACTION_setDebugMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
