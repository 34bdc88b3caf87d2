/*
 * Client-side proxy that turns each bind result callback into a two-way Binder transaction on the
 * remote object. Each call writes the interface token and its arguments, waits for the reply,
 * rethrows any reported exception and recycles both parcels.
 */
package com.baidu.xcloud.account;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class BindDetailListenerProxy implements BindDetailListener
{

    private IBinder remote;

    BindDetailListenerProxy(IBinder remote)
    {
        this.remote = remote;
    }

    public String getInterfaceDescriptor()
    {
        return "com.baidu.xcloud.account.IBindDetailListener";
    }

    @Override
    public void onSuccess(AuthResponse resp) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.baidu.xcloud.account.IBindDetailListener");
            // A 1 or 0 marker goes first so that null can be sent; BindDetailListenerStub reads
            // the marker before building the AuthResponse.
            data.writeInt(resp != null ? 1 : 0);
            if (resp != null) {
                resp.writeToParcel(data, 0);
            }
            // The code comes from BindDetailListenerStub, so both sides agree on which method is
            // meant.
            remote.transact(BindDetailListenerStub.TRANSACTION_onSuccess, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onFailure(String errMsg) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.baidu.xcloud.account.IBindDetailListener");
            data.writeString(errMsg);
            remote.transact(BindDetailListenerStub.TRANSACTION_onFailure, data, reply, 0);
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
