/*
 * Client-side proxy that turns each listener call into a Binder transaction on the remote object.
 * Every call writes the interface token and its argument, sends the transaction code taken from
 * AuthExpireListenerStub, waits for the reply, rethrows any remote exception and recycles both
 * parcels.
 */
package com.baidu.xcloud.account;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class AuthExpireListenerProxy implements AuthExpireListener
{
    private IBinder remote;

    AuthExpireListenerProxy(IBinder remote)
    {
        this.remote = remote;
    }

    public String getInterfaceDescriptor()
    {
        return "com.baidu.xcloud.account.IAuthExpireListener";
    }


    @Override
    public void onExpired(String accountName) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.baidu.xcloud.account.IAuthExpireListener");
            data.writeString(accountName);
            // Flags 0 makes this a two-way call, so it blocks until the remote onTransact has run.
            remote.transact(AuthExpireListenerStub.TRANSACTION_onExpired, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onRefreshResult(boolean result) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.baidu.xcloud.account.IAuthExpireListener");
            // The boolean goes over as 1 or 0; the stub turns any non-zero int back into true.
            data.writeInt(result ? 1 : 0);
            remote.transact(AuthExpireListenerStub.TRANSACTION_onRefreshResult, data, reply, 0);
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
}
