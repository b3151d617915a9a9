package com.melvenix.android.service.permission;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for permission queries and settings screens, with the same descriptor and
 * numbering rules as the defend service.
 */
public interface IPermissionManager extends IInterface
{
    public static abstract class Stub extends Binder implements IPermissionManager
    {
        public Stub()
        {
            // Registers under the descriptor so in-process callers get this object directly,
            // without a proxy.
            attachInterface(this, "com.melvenix.android.service.permission.IPermissionManager");
        }

        /**
         * Null binder gives null; a local object is returned as is, anything else is wrapped in a
         * Proxy.
         */
        public static IPermissionManager asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface("com.melvenix.android.service.permission.IPermissionManager");
            if (iInterface!=null && iInterface instanceof IPermissionManager)
            {
                return (IPermissionManager)iInterface;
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
            // Every case enforces the interface token before reading arguments, matching
            // writeInterfaceToken on the proxy.
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.melvenix.android.service.permission.IPermissionManager");
                    return true;
                }

                case TRANSACTION_isPermissionGranted:
                {
                    data.enforceInterface("com.melvenix.android.service.permission.IPermissionManager");
                    int _arg0 = data.readInt();

                    boolean _result = this.isPermissionGranted(_arg0);
                    reply.writeNoException();
                    // Booleans cross the binder as ints: 1 for true, 0 for false.
                    reply.writeInt(_result?1:0);

                    return true;
                }

                case TRANSACTION_setPermission:
                {
                    data.enforceInterface("com.melvenix.android.service.permission.IPermissionManager");
                    int _arg0 = data.readInt();
                    // Any nonzero int reads as true, so only 0 means false.
                    boolean _arg1 = (0 != data.readInt());

                    this.setPermission(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_requestPermission:
                {
                    data.enforceInterface("com.melvenix.android.service.permission.IPermissionManager");
                    int _arg0 = data.readInt();

                    this.requestPermission(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_openAccessibilitySettings:
                {
                    data.enforceInterface("com.melvenix.android.service.permission.IPermissionManager");

                    this.openAccessibilitySettings();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_openOverlaySettings:
                {
                    data.enforceInterface("com.melvenix.android.service.permission.IPermissionManager");

                    this.openOverlaySettings();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_openNotificationSettings:
                {
                    data.enforceInterface("com.melvenix.android.service.permission.IPermissionManager");

                    this.openNotificationSettings();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getPermissionDescription:
                {
                    data.enforceInterface("com.melvenix.android.service.permission.IPermissionManager");
                    int _arg0 = data.readInt();

                    String _result = this.getPermissionDescription(_arg0);
                    reply.writeNoException();
                    // A null description is written and read back as null.
                    reply.writeString(_result);
                    return true;
                }
            }

            // Unrecognised codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: arguments are written in the order onTransact reads them, so the token
         * comes first and then each int.
         */
        private static class Proxy implements IPermissionManager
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
            public boolean isPermissionGranted(int permissionId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.permission.IPermissionManager");
                    _data.writeInt(permissionId);

                    // Synchronous call; readException rethrows a server-side exception before the
                    // result is read.
                    mRemote.transact(Stub.TRANSACTION_isPermissionGranted, _data, _reply, 0);
                    _reply.readException();

                    // Mirrors the server encoding: nonzero means granted.
                    boolean _result = (0 != _reply.readInt());
                    return _result;
                }
                finally
                {
                    // Parcels are always recycled, even if transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPermission(int permission, boolean enable) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.permission.IPermissionManager");
                    _data.writeInt(permission);
                    // Encoded as 1 or 0 to match the server's nonzero test.
                    _data.writeInt(enable ?1:0);

                    mRemote.transact(Stub.TRANSACTION_setPermission, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestPermission(int permission) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.permission.IPermissionManager");
                    _data.writeInt(permission);

                    mRemote.transact(Stub.TRANSACTION_requestPermission, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void openAccessibilitySettings() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.permission.IPermissionManager");

                    mRemote.transact(Stub.TRANSACTION_openAccessibilitySettings, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void openOverlaySettings() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.permission.IPermissionManager");

                    mRemote.transact(Stub.TRANSACTION_openOverlaySettings, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void openNotificationSettings() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.permission.IPermissionManager");

                    mRemote.transact(Stub.TRANSACTION_openNotificationSettings, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPermissionDescription(int permission) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken("com.melvenix.android.service.permission.IPermissionManager");
                    _data.writeInt(permission);

                    mRemote.transact(Stub.TRANSACTION_getPermissionDescription, _data, _reply, 0);
                    _reply.readException();

                    String _result = _reply.readString();
                    return _result;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Positional codes from FIRST_CALL_TRANSACTION; both ends must agree, so adding methods
         * only at the end keeps old clients working.
         */
        static final int TRANSACTION_isPermissionGranted = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_setPermission = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_requestPermission = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_openAccessibilitySettings = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_openOverlaySettings = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_openNotificationSettings = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getPermissionDescription = (IBinder.FIRST_CALL_TRANSACTION + 6);
    }

    boolean isPermissionGranted(int permission) throws RemoteException;
    void requestPermission(int permission) throws RemoteException;
    String getPermissionDescription(int permission) throws RemoteException;
    void setPermission(int permission, boolean enable)throws RemoteException;
    void openAccessibilitySettings() throws RemoteException;
    void openOverlaySettings() throws RemoteException;
    void openNotificationSettings() throws RemoteException;
}
