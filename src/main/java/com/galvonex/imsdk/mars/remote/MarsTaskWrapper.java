/*
 * Defines a Binder interface through which a task object in one process exposes its properties,
 * hands out its request bytes, accepts reply data and takes session and priority commands. The
 * nested stub decodes each transaction code in onTransact and calls the matching abstract method.
 * The private proxy does the reverse for a remote binder: it packs arguments into a Parcel, calls
 * transact synchronously and unpacks the reply. Each proxy method and its stub case must write and
 * read the same fields, in the same order, after the interface token.
 */
package com.galvonex.imsdk.mars.remote;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface MarsTaskWrapper extends IInterface {

    Bundle getProperties() throws RemoteException;
    int sendData(byte[] data) throws RemoteException;
    byte[] readBuffer() throws RemoteException;
    void clearSession() throws RemoteException;
    void setPriority(int priority, int cancelId) throws RemoteException;

    abstract class MarsTaskWrapperStub extends Binder implements MarsTaskWrapper {

        private static final String DESCRIPTOR = "com.galvonex.imsdk.mars.remote.MarsTaskWrapper";

        /**
         * Transaction codes shared by stub and proxy. getProperties travels under SET_TASK.
         * CLEAR_SESSION and SET_PRIORITY are four and three past the first code, so only the
         * values matter, not the order of declaration.
         */
        static final int SET_TASK = IBinder.FIRST_CALL_TRANSACTION;
        static final int READ_BUFFER = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int SEND_DATA = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int CLEAR_SESSION = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int SET_PRIORITY = IBinder.FIRST_CALL_TRANSACTION + 3;


        public MarsTaskWrapperStub() {
            // Registers this object under the descriptor so queryLocalInterface finds it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static MarsTaskWrapper asInterface(IBinder binder) {
            if (binder == null)
                return null;
            // A null binder gives null, a binder in this process yields the local object directly,
            // and any other binder gets a new proxy.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof MarsTaskWrapper)
                return (MarsTaskWrapper) iInterface;
            return new MarsTaskWrapperProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the interface-descriptor query with this interface's name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case SET_TASK: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = getProperties();
                    reply.writeNoException();
                    // A leading 1 or 0 tells the proxy whether a Bundle follows, so a null result
                    // crosses the boundary as null.
                    if (bundle != null) {
                        reply.writeInt(1);
                        // The flag marks the Bundle as being written as a method's return value.
                        bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case READ_BUFFER: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] result = this.readBuffer();
                    reply.writeNoException();
                    // writeByteArray also encodes a null array, which the proxy's createByteArray
                    // reads back as null.
                    reply.writeByteArray(result);
                    return true;
                }
                case SEND_DATA: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the array the proxy wrote with writeByteArray; a null array sent by
                    // the proxy arrives here as null.
                    byte[] buffer = data.createByteArray();
                    int status = this.sendData(buffer);
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                }
                case CLEAR_SESSION: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearSession();
                    reply.writeNoException();
                    return true;
                }
                case SET_PRIORITY: {
                    data.enforceInterface(DESCRIPTOR);
                    int priority = data.readInt();
                    // The second int is passed on as the cancelId argument.
                    int cancelList = data.readInt();
                    this.setPriority(priority, cancelList);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }


        private static class MarsTaskWrapperProxy implements MarsTaskWrapper {

            private IBinder mRemote;

            MarsTaskWrapperProxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public int sendData(byte[] buffer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(buffer);
                    // Flags 0 make this a two-way call that blocks until the stub has written its
                    // reply.
                    mRemote.transact(SEND_DATA, _data, _reply, 0);
                    _reply.readException();
                    // The status int the stub wrote after writeNoException.
                    _result = _reply.readInt();
                } finally {
                    // Parcels go back to the pool in finally, so a thrown RemoteException does not
                    // leak them.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] readBuffer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(READ_BUFFER, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setPriority(int priority, int cancelList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(priority);
                    _data.writeInt(cancelList);
                    mRemote.transact(SET_PRIORITY, _data, _reply, 0);
                    // Void calls read nothing back beyond the exception marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearSession() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(CLEAR_SESSION, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getProperties() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(SET_TASK, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the stub's 1/0 presence marker before reading the Bundle.
                    if ((0!=_reply.readInt()))
                    {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    }
                    else
                    {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so passing this object through another Binder call
                // sends the original remote reference.
                return mRemote;
            }
        }
    }
}
