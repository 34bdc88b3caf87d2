/*
 * Receiving side of the expire listener: a subclass implements onRefreshResult and onExpired, and
 * onTransact unpacks incoming Binder calls into them. asInterface gives callers the local object
 * in the same process and a proxy otherwise, so they call the same interface either way.
 */
package com.baidu.xcloud.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AuthExpireListenerStub extends Binder implements AuthExpireListener
{
    private static final String DESCRIPTOR = "com.baidu.xcloud.account.IAuthExpireListener";

    /**
     * These codes must match what the proxy sends; the proxy reads them from here.
     */
    static final int TRANSACTION_onRefreshResult = 1;
    static final int TRANSACTION_onExpired = 2;

    public AuthExpireListenerStub()
    {
        // Registering this object under the descriptor is what lets queryLocalInterface find it in
        // the same process.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder.
     */
    public static AuthExpireListener asInterface(IBinder binder)
    {
        if (binder == null) {
            return null;
        }

        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if ((localInterface != null) && (localInterface instanceof AuthExpireListener)) {
            return (AuthExpireListener)localInterface;
        }

        return new AuthExpireListenerProxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onRefreshResult: {
                // Rejects the call if the token the proxy wrote does not match the descriptor.
                data.enforceInterface(DESCRIPTOR);
                boolean result = data.readInt() != 0;
                onRefreshResult(result);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onExpired: {
                data.enforceInterface(DESCRIPTOR);
                String accountName = data.readString();
                onExpired(accountName);
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
