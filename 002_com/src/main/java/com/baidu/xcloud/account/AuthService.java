/*
 * Binder contract for the auth service: start a login with an AuthInfo, register an expire
 * listener for an account, and bind an account with the given bduss, each reporting back through
 * its own listener.
 */
package com.baidu.xcloud.account;

import android.os.IInterface;
import android.os.RemoteException;

public interface AuthService extends IInterface {

    void login(AuthInfo authInfo, AuthLoginListener authLoginListener) throws RemoteException;

    void registerAuthExpireListener(String accountName, AuthExpireListener authExpireListener) throws RemoteException;

    void bindAccount(String accountName, String bduss, BindDetailListener bindDetailListener) throws RemoteException;
}
