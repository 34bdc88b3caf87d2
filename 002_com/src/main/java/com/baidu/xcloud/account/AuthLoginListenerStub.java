/*
 * Receiving side of the login listener: a subclass implements the three callbacks, and onTransact
 * decodes incoming transactions into them. asInterface hands back the local object in the same
 * process and a proxy wrapping the binder otherwise.
 */
package com.baidu.xcloud.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AuthLoginListenerStub extends Binder implements AuthLoginListener
{
    private static final String DESCRIPTOR = "com.baidu.xcloud.account.IAuthLoginListener";

    /**
     * These must match the codes the proxy sends for each callback.
     */
    static final int TRANSACTION_onSuccess = 1;
    static final int TRANSACTION_onFailure = 2;
    static final int TRANSACTION_onCancel = 3;

    public AuthLoginListenerStub()
    {
        // Lets queryLocalInterface return this object for in-process callers.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, so a caller that passes no listener gets null back.
     */
    public static AuthLoginListener asInterface(IBinder binder)
    {
        if (binder == null) {
            return null;
        }

        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if ((localInterface != null) && (localInterface instanceof AuthLoginListener)) {
            return (AuthLoginListener)localInterface;
        }

        return new AuthLoginListenerProxy(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onSuccess: {
                // Throws if the incoming interface token is not this descriptor.
                data.enforceInterface(DESCRIPTOR);
                AuthResponse response = null;
                // A zero marker means the sender passed null, so response stays null and onSuccess
                // receives null.
                if (0 != data.readInt()) {
                    response = AuthResponse.CREATOR.createFromParcel(data);
                }
                onSuccess(response);
                // Writing the no-exception header is what lets the proxy's readException return
                // normally.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFailure: {
                data.enforceInterface(DESCRIPTOR);
                String message = data.readString();
                onFailure(message);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCancel: {
                data.enforceInterface(DESCRIPTOR);
                onCancel();
                reply.writeNoException();
                return true;
            }
        }
        // Codes not handled here go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }
}
