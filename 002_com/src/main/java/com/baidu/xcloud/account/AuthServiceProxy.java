/*
 * Sends AuthService calls over a Binder to another process. Each method takes a data and a reply
 * parcel, writes the interface token, then its arguments, and makes a blocking transact with the
 * code of the matching call. readException rethrows an exception the remote side put in the reply,
 * and the finally block gives both parcels back to the pool whether the call worked or not.
 */
package com.baidu.xcloud.account;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of AuthService. Writes the arguments in the order AuthServiceStub reads them.
 */
class AuthServiceProxy implements AuthService {
    /**
     * Written first into every call; the receiving side checks it against its own.
     */
    private static final String DESCRIPTOR = "com.baidu.xcloud.account.IAuth";

    private IBinder remote;

    AuthServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void login(AuthInfo authInfo, AuthLoginListener authLoginListener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // A 1 or 0 flag comes before the AuthInfo so the other side knows whether a parcel
            // body follows; null sends only the 0.
            data.writeInt(authInfo != null ? 1 : 0);
            if (authInfo != null) {
                authInfo.writeToParcel(data, 0);
            }
            // The listener crosses as its Binder, so the remote side can call back into this
            // process; a null listener becomes a null Binder.
            data.writeStrongBinder(authLoginListener != null ? authLoginListener.asBinder() : null);
            // Flags 0 makes this a two-way call that waits for the reply.
            remote.transact(AuthServiceStub.TRANSACTION_login, data, reply, 0);
            // Needed even with no return value: without it a remote exception would go unnoticed.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void registerAuthExpireListener(String accountName, AuthExpireListener authExpireListener)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The account name goes before the listener Binder, in the order the receiving side
            // reads them.
            data.writeString(accountName);
            data.writeStrongBinder(authExpireListener != null ? authExpireListener.asBinder() : null);
            remote.transact(AuthServiceStub.TRANSACTION_registerAuthExpireListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void bindAccount(String accountName, String bduss, BindDetailListener bindDetailListener)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Account name, then bduss, then the listener, the order the receiving side reads.
            data.writeString(accountName);
            data.writeString(bduss);
            data.writeStrongBinder(bindDetailListener != null ? bindDetailListener.asBinder() : null);
            remote.transact(AuthServiceStub.TRANSACTION_bindAccount, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
