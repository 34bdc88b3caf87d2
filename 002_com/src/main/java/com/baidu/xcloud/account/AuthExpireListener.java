/*
 * Binder callback contract telling a client that an account's authorization expired or that a
 * refresh finished, with success or failure.
 */
package com.baidu.xcloud.account;

import android.os.IInterface;
import android.os.RemoteException;

public interface AuthExpireListener extends IInterface
{
    void onRefreshResult(boolean success) throws RemoteException;

    void onExpired(String accountName) throws RemoteException;
}
