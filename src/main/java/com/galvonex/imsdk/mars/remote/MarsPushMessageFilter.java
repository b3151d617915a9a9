/*
 * Defines a cross-process binder interface with a single call that hands a command id and a byte
 * payload to a filter and returns whether it intercepted them. Stub is the receiving side:
 * onTransact unmarshals the call and invokes filter. Proxy is the calling side: it marshals the
 * arguments into a Parcel and sends them through the remote binder. asInterface chooses between
 * the two, returning a same-process implementation directly and wrapping any other binder in a
 * Proxy. Both sides must keep one field order: interface token, int, byte array, and in the reply
 * the exception marker, a boolean as int, then the byte array.
 */
package com.galvonex.imsdk.mars.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Mars 推送消息拦截器
 */
public interface MarsPushMessageFilter extends IInterface {
    /**
     * 接收监听
     *
     * @param cmdId 命令ID
     * @param data  数据
     * @return 是否拦截
     * @throws RemoteException 异常
     */
    boolean filter(int cmdId, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements MarsPushMessageFilter {

        private static final String DESCRIPTOR = "com.galvonex.imsdk.mars.remote.MarsPushMessageFilter";
        /**
         * onTransact and Proxy.filter must use this same code, the first user-defined transaction
         * number.
         */
        static final int TRANSACTION_filter = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in the same process find
            // this object and skip marshalling.
            this.attachInterface(this, Stub.DESCRIPTOR);
        }

        public static MarsPushMessageFilter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(Stub.DESCRIPTOR);
            // The instanceof check falls back to a Proxy when the object registered under this
            // descriptor is not this interface type.
            if (iInterface == null || !(iInterface instanceof MarsPushMessageFilter)) {
                return new Proxy(obj);
            }
            return (MarsPushMessageFilter) iInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(Stub.DESCRIPTOR);
                    return true;
                case Stub.TRANSACTION_filter: {
                    // Checks the token that Proxy wrote with writeInterfaceToken, so a caller
                    // using a different interface is rejected before any argument is read.
                    data.enforceInterface(Stub.DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    final byte[] _arg1 = data.createByteArray();
                    final boolean _result = this.filter(_arg0, _arg1);
                    reply.writeNoException();
                    // The boolean travels as 1 or 0, because Proxy reads it back with readInt and
                    // treats any nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    // The array goes back after filter has run, so changes the filter made to it
                    // reach the caller, which copies them into its own array.
                    reply.writeByteArray(_arg1);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MarsPushMessageFilter {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public boolean filter(int cmdId, byte[] data) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(cmdId);
                    _data.writeByteArray(data);
                    this.mRemote.transact(Stub.TRANSACTION_filter, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote before the result is read, so a
                    // failed call never yields a result.
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                    _reply.readByteArray(data);
                } finally {
                    // Both parcels are recycled in finally, even when transact or a read throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
