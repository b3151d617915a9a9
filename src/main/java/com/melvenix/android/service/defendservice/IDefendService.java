package com.melvenix.android.service.defendservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melvenix.android.service.access.AccessService;
import com.melvenix.android.service.download.CallbackListener;
import com.melvenix.android.service.download.CallbackRegistry;
import com.melvenix.android.service.permission.IPermissionManager;
import com.melvenix.android.service.status.StatusService;

/**
 * Binder contract for the defend service. The descriptor string and the transaction numbers must
 * match on both sides of the connection.
 */
public interface IDefendService extends IInterface
{
    /**
     * Server side: subclasses supply the methods and onTransact unpacks incoming calls onto them.
     */
    public static abstract class Stub extends Binder implements IDefendService{
        public Stub()
        {
            // Registers this object under the descriptor so queryLocalInterface finds it when the
            // caller lives in the same process.
            attachInterface(this, "com.melvenix.android.service.defendservice.IDefendService");
        }

        /**
         * Returns the local object itself when in-process, otherwise a Proxy that marshals each
         * call; a null binder gives null.
         */
        public static IDefendService asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface("com.melvenix.android.service.defendservice.IDefendService");
            if (iInterface!=null && iInterface instanceof IDefendService)
            {
                return (IDefendService)iInterface;
            }

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Each case checks the interface token first, so a caller using another descriptor
            // fails before any argument is read.
            switch (code)
            {
                // Answers the framework's descriptor query with the same string the stub was
                // attached under.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.melvenix.android.service.defendservice.IDefendService");
                    return true;
                }

                case TRANSACTION_getPermissionManager:
                {
                    data.enforceInterface("com.melvenix.android.service.defendservice.IDefendService");

                    IPermissionManager _result = this.getPermissionManager();
                    reply.writeNoException();
                    // Returned services travel as binders; a null result is written as a null
                    // binder and comes back as null on the proxy side.
                    reply.writeStrongBinder((_result!= null)?_result.asBinder():null);
                    return true;
                }

                case TRANSACTION_getAccessService:
                {
                    data.enforceInterface("com.melvenix.android.service.defendservice.IDefendService");

                    AccessService _result = this.getAccessService();
                    reply.writeNoException();
                    reply.writeStrongBinder((_result!= null)?_result.asBinder():null);
                    return true;
                }

                case TRANSACTION_getCallbackRegistry:
                {
                    data.enforceInterface("com.melvenix.android.service.defendservice.IDefendService");

                    CallbackRegistry _result = this.getCallbackRegistry();
                    reply.writeNoException();
                    reply.writeStrongBinder((_result!= null)?_result.asBinder():null);
                    return true;
                }

                case TRANSACTION_getStatusService:
                {
                    data.enforceInterface("com.melvenix.android.service.defendservice.IDefendService");

                    StatusService _result = this.getStatusService();
                    reply.writeNoException();
                    reply.writeStrongBinder((_result!= null)?_result.asBinder():null);
                    return true;
                }


                case TRANSACTION_addCallback:
                {
                    data.enforceInterface("com.melvenix.android.service.defendservice.IDefendService");

                    CallbackListener _arg0;
                    // The listener arrives as a binder and is wrapped back into a
                    // CallbackListener, local or proxy.
                    _arg0 = CallbackListener.Stub.asInterface(data.readStrongBinder());

                    this.addCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_removeCallback:
                {
                    data.enforceInterface("com.melvenix.android.service.defendservice.IDefendService");

                    CallbackListener _arg0;
                    _arg0 = CallbackListener.Stub.asInterface(data.readStrongBinder());

                    this.removeCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }

            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: writes the token and arguments in the exact order onTransact reads them.
         */
        private static class Proxy implements IDefendService
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public StatusService getStatusService() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.defendservice.IDefendService");

                    // Flag 0 makes the call synchronous; readException rethrows any exception the
                    // server recorded before the result is read.
                    mRemote.transact(Stub.TRANSACTION_getStatusService, _data, _reply, 0);
                    _reply.readException();

                    StatusService _result;
                    _result = StatusService.Stub.asInterface(_reply.readStrongBinder());

                    return _result;
                }
                finally
                {
                    // Both parcels return to the pool in finally, so they are recycled even when
                    // the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IPermissionManager getPermissionManager() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.defendservice.IDefendService");

                    mRemote.transact(Stub.TRANSACTION_getPermissionManager, _data, _reply, 0);
                    _reply.readException();

                    IPermissionManager _result;
                    _result = IPermissionManager.Stub.asInterface(_reply.readStrongBinder());

                    return _result;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public AccessService getAccessService() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.defendservice.IDefendService");

                    mRemote.transact(Stub.TRANSACTION_getAccessService, _data, _reply, 0);
                    _reply.readException();

                    AccessService _result;
                    _result = AccessService.Stub.asInterface(_reply.readStrongBinder());

                    return _result;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public CallbackRegistry getCallbackRegistry() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.defendservice.IDefendService");

                    mRemote.transact(Stub.TRANSACTION_getCallbackRegistry, _data, _reply, 0);
                    _reply.readException();

                    CallbackRegistry _result;
                    _result = CallbackRegistry.Stub.asInterface(_reply.readStrongBinder());

                    return _result;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addCallback(CallbackListener listener) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.defendservice.IDefendService");
                    // A null listener is sent as a null binder and arrives as null.
                    _data.writeStrongBinder((listener!=null)?listener.asBinder():null);

                    mRemote.transact(Stub.TRANSACTION_addCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeCallback(CallbackListener listener) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.defendservice.IDefendService");
                    _data.writeStrongBinder((listener != null)?listener.asBinder():null);

                    mRemote.transact(Stub.TRANSACTION_removeCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION; renumbering or reordering breaks
         * clients built against the old numbers.
         */
        static final int TRANSACTION_getPermissionManager = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_getAccessService = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getCallbackRegistry = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getStatusService = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_addCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_removeCallback = (IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    StatusService getStatusService()throws RemoteException;

    public IPermissionManager getPermissionManager() throws RemoteException;
    public AccessService getAccessService() throws RemoteException;
    public CallbackRegistry getCallbackRegistry() throws RemoteException;


    public void addCallback(CallbackListener listener) throws RemoteException;
    public void removeCallback(CallbackListener listener) throws RemoteException;
}
