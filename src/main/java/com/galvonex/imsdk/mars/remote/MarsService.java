package com.galvonex.imsdk.mars.remote;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of MarsServiceNative (implemented by MarsRemoteService): MarsServiceProxy binds
 * the service and hands it tasks, push filters, the session callback and the login.
 */
public interface MarsService extends IInterface {
    int sendRequest(MarsTaskWrapper wrapper, Bundle param) throws RemoteException;
    void cancel(int taskID) throws RemoteException;
    void registerPushCallback(MarsPushMessageFilter filter) throws RemoteException;
    void unregisterPushCallback(MarsPushMessageFilter filter) throws RemoteException;
    void setSessionCallback(MarsSessionCallback sessionListener) throws RemoteException;
    void startLogin(String appkey, String openToken, String wsuserId, String token, String host, int port, int shortPort, String backupIps) throws RemoteException;
    void closeSession() throws RemoteException;
    void setUserInfo(long uin, String userName) throws RemoteException;
    String getCurrentLongLinkIp() throws RemoteException;
    int getPid() throws RemoteException;
    long getSessionId() throws RemoteException;
    void setForegroundMode(int mode) throws RemoteException;
    void onNetworkChange() throws RemoteException;

    abstract class Stub extends Binder implements MarsService {
        private static final String DESCRIPTOR = "com.galvonex.imsdk.mars.remote.MarsService";
        static final int TRANSACTION_sendRequest = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerPushCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unregisterPushCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setSessionCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_startLogin = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_closeSession = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setUserInfo = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getCurrentLongLinkIp = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getPid = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getSessionId = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setForegroundMode = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onNetworkChange = IBinder.FIRST_CALL_TRANSACTION + 12;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MarsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MarsService) {
                return (MarsService) iin;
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
                case TRANSACTION_sendRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    MarsTaskWrapper wrapper = MarsTaskWrapper.MarsTaskWrapperStub.asInterface(data.readStrongBinder());
                    Bundle param = data.readBundle(getClass().getClassLoader());
                    int result = sendRequest(wrapper, param);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    int taskID = data.readInt();
                    cancel(taskID);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerPushCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    MarsPushMessageFilter filter = MarsPushMessageFilter.Stub.asInterface(data.readStrongBinder());
                    registerPushCallback(filter);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterPushCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    MarsPushMessageFilter filter = MarsPushMessageFilter.Stub.asInterface(data.readStrongBinder());
                    unregisterPushCallback(filter);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSessionCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    MarsSessionCallback sessionListener = MarsSessionCallback.MarsSessionCallbackStub.asInterface(data.readStrongBinder());
                    setSessionCallback(sessionListener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    String appkey = data.readString();
                    String openToken = data.readString();
                    String wsuserId = data.readString();
                    String token = data.readString();
                    String host = data.readString();
                    int port = data.readInt();
                    int shortPort = data.readInt();
                    String backupIps = data.readString();
                    startLogin(appkey, openToken, wsuserId, token, host, port, shortPort, backupIps);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_closeSession: {
                    data.enforceInterface(DESCRIPTOR);
                    closeSession();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setUserInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    long uin = data.readLong();
                    String userName = data.readString();
                    setUserInfo(uin, userName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentLongLinkIp: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getCurrentLongLinkIp();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getPid: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPid();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSessionId: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getSessionId();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_setForegroundMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    setForegroundMode(mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNetworkChange: {
                    data.enforceInterface(DESCRIPTOR);
                    onNetworkChange();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MarsService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int sendRequest(MarsTaskWrapper wrapper, Bundle param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    data.writeBundle(param);
                    mRemote.transact(TRANSACTION_sendRequest, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel(int taskID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(taskID);
                    mRemote.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerPushCallback(MarsPushMessageFilter filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(filter != null ? filter.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerPushCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterPushCallback(MarsPushMessageFilter filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(filter != null ? filter.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterPushCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSessionCallback(MarsSessionCallback sessionListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(sessionListener != null ? sessionListener.asBinder() : null);
                    mRemote.transact(TRANSACTION_setSessionCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startLogin(String appkey, String openToken, String wsuserId, String token, String host, int port, int shortPort, String backupIps) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appkey);
                    data.writeString(openToken);
                    data.writeString(wsuserId);
                    data.writeString(token);
                    data.writeString(host);
                    data.writeInt(port);
                    data.writeInt(shortPort);
                    data.writeString(backupIps);
                    mRemote.transact(TRANSACTION_startLogin, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closeSession() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_closeSession, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setUserInfo(long uin, String userName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(uin);
                    data.writeString(userName);
                    mRemote.transact(TRANSACTION_setUserInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentLongLinkIp() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentLongLinkIp, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPid, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getSessionId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSessionId, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setForegroundMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    mRemote.transact(TRANSACTION_setForegroundMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNetworkChange() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onNetworkChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
