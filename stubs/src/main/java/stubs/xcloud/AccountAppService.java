// Sign-in stand-in for the cloud disk's account app (com.baidu.xcloud, action com.baidu.xcloud.account.AuthService): signs every login in with a fresh token.
package stubs.xcloud;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Answers the account app's binder calls (interface com.baidu.xcloud.account.IAuth): login (1)
 * answers onSuccess with an access token, registerAuthExpireListener (2) keeps nothing, and
 * bindAccount (3) answers that the account is not bound yet (bind type 101), so the app logs in.
 */
public class AccountAppService extends Service {
    static final String DESCRIPTOR = "com.baidu.xcloud.account.IAuth";
    static final String LOGIN_LISTENER = "com.baidu.xcloud.account.IAuthLoginListener";
    static final String BIND_LISTENER = "com.baidu.xcloud.account.IBindDetailListener";
    static final int BIND_TYPE_UNBOUND = 101;

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: {
                    String user = "user";
                    if (data.readInt() != 0) {
                        // AuthInfo: type, app id, key, secret, permissions, redirect uri (the
                        // phone account's user), ticket, scope, token
                        data.readInt();
                        data.readString();
                        data.readString();
                        data.readString();
                        data.readStringList(new ArrayList<String>());
                        String redirect = data.readString();
                        user = redirect != null ? redirect : user;
                        data.readString();
                        data.readString();
                        data.readString();
                    }
                    answer(data.readStrongBinder(), LOGIN_LISTENER, UUID.randomUUID().toString(), user, 0);
                    break;
                }
                case 2:
                    data.readString();
                    data.readStrongBinder();
                    break;
                case 3: {
                    String account = data.readString();
                    data.readString();
                    answer(data.readStrongBinder(), BIND_LISTENER, null, account, BIND_TYPE_UNBOUND);
                    break;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }
    };

    /** Calls the listener's onSuccess (code 1) with an AuthResponse: token, user id, user name, bind type. */
    static void answer(IBinder listener, String descriptor, String token, String user, int bindType)
            throws RemoteException {
        if (listener == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            data.writeInt(1);
            data.writeString(token);
            data.writeString(user);
            data.writeString(user);
            data.writeInt(bindType);
            listener.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
