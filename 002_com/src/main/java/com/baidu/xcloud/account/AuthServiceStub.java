/*
 * Receiving side of the auth service: a subclass implements login, registerAuthExpireListener and
 * bindAccount, and onTransact decodes each Binder call and passes the values and listener to them.
 * Listener binders from the caller are wrapped through the matching listener stub's asInterface,
 * so the service calls back through a proxy across processes or to the object itself within one.
 * asInterface gives callers a proxy for remote binders.
 */
package com.baidu.xcloud.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AuthServiceStub extends Binder implements AuthService {
    private static final String DESCRIPTOR = "com.baidu.xcloud.account.IAuth";
    /**
     * These must match the codes a caller sends for each method.
     */
    static final int TRANSACTION_login = 1;
    static final int TRANSACTION_registerAuthExpireListener = 2;
    static final int TRANSACTION_bindAccount = 3;

    public AuthServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static AuthService asInterface(IBinder binder) {
        if (binder == null) return null;

        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if ((localInterface != null) && (localInterface instanceof AuthService)) {
            return (AuthService) localInterface;
        }

        return new AuthServiceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_login: {
                data.enforceInterface(DESCRIPTOR);
                AuthInfo authInfo = null;
                if (0 != data.readInt()) {
                    // A non-zero marker means an AuthInfo follows; with zero, login gets a null
                    // AuthInfo.
                    authInfo = (AuthInfo) AuthInfo.CREATOR.createFromParcel(data);
                }

                // The listener binder is read after the AuthInfo, so a caller must write it in
                // that position; a null binder gives a null listener.
                AuthLoginListener authLoginListener = AuthLoginListenerStub.asInterface(data.readStrongBinder());

                login(authInfo, authLoginListener);

                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registerAuthExpireListener: {
                data.enforceInterface(DESCRIPTOR);

                String accountName = data.readString();
                AuthExpireListener authExpireListener = AuthExpireListenerStub.asInterface(data.readStrongBinder());

                registerAuthExpireListener(accountName, authExpireListener);

                reply.writeNoException();
                return true;
            }
            case TRANSACTION_bindAccount: {
                data.enforceInterface(DESCRIPTOR);

                // The first string is passed as the account name and the second as the bduss
                // parameter of bindAccount.
                String src_accountName = data.readString();
                String dst_accountName = data.readString();
                BindDetailListener bindDetailListener = BindDetailListenerStub.asInterface(data.readStrongBinder());

                bindAccount(src_accountName, dst_accountName, bindDetailListener);

                reply.writeNoException();
                return true;
            }

        }
        // Other codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
