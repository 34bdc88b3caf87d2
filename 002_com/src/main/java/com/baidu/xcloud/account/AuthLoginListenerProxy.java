/*
 * Client-side proxy that sends each login listener callback as a Binder transaction to the remote
 * object. Each method writes the interface token and its arguments, transacts with the code from
 * AuthLoginListenerStub, waits for the reply, rethrows any exception the other side reported and
 * recycles both parcels in finally.
 */
package com.baidu.xcloud.account;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class AuthLoginListenerProxy implements AuthLoginListener
{

    private IBinder remote;

    AuthLoginListenerProxy(IBinder remote)
    {
        this.remote = remote;
    }

    @Override
    public void onCancel() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.baidu.xcloud.account.IAuthLoginListener");
            // onCancel has no arguments, so only the interface token is sent.
            remote.transact(AuthLoginListenerStub.TRANSACTION_onCancel, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSuccess(AuthResponse response) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.baidu.xcloud.account.IAuthLoginListener");
            // A 1 or 0 marker goes before the response so that null can be sent; the stub reads
            // the marker and only then builds an AuthResponse, so the two sides must keep this
            // order.
            data.writeInt(response != null ? 1 : 0);
            if (response != null) {
                response.writeToParcel(data, 0);
            }
            remote.transact(AuthLoginListenerStub.TRANSACTION_onSuccess, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onFailure(String message) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.baidu.xcloud.account.IAuthLoginListener");
            data.writeString(message);
            remote.transact(AuthLoginListenerStub.TRANSACTION_onFailure, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder()
    {
        return remote;
    }

    /**
     * Returns the same descriptor that the stub registers and checks incoming calls against.
     */
    public String getInterfaceDescriptor()
    {
        return "com.baidu.xcloud.account.IAuthLoginListener";
    }
}
