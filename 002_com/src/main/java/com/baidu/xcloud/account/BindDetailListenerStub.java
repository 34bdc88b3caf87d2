/*
 * Receiving side of the bind listener: a subclass implements onSuccess and onFailure, and
 * onTransact decodes incoming transactions into them. asInterface returns the local object when it
 * lives in the same process and wraps other binders in BindDetailListenerProxy.
 */
package com.baidu.xcloud.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BindDetailListenerStub extends Binder implements BindDetailListener
{
    private static final String DESCRIPTOR = "com.baidu.xcloud.account.IBindDetailListener";

    /**
     * These must match the codes the proxy sends.
     */
    static final int TRANSACTION_onSuccess = 1;
    static final int TRANSACTION_onFailure = 2;

    public BindDetailListenerStub()
    {
        // Makes this object findable by queryLocalInterface under the descriptor.
        attachInterface(this, DESCRIPTOR);
    }

    public static BindDetailListener asInterface(IBinder binder)
    {
        if (binder == null) {
            // A null binder yields a null listener.
            return null;
        }

        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if ((localInterface != null) && (localInterface instanceof BindDetailListener)) {
            return (BindDetailListener)localInterface;
        }

        return new BindDetailListenerProxy(binder);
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
            case TRANSACTION_onSuccess : {
                // Throws if the caller's interface token is not this descriptor.
                data.enforceInterface(DESCRIPTOR);
                AuthResponse response = null;
                // A zero marker means null was sent, so onSuccess gets null.
                if (0 != data.readInt()) {
                    response = AuthResponse.CREATOR.createFromParcel(data);
                }
                onSuccess(response);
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
        }
        // Other codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
