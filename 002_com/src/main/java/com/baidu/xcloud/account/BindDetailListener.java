/*
 * Binder callback contract reporting the outcome of bindAccount: an AuthResponse on success or an
 * error message.
 */
package com.baidu.xcloud.account;

import android.os.IInterface;
import android.os.RemoteException;

public interface BindDetailListener extends IInterface
{
    void onSuccess(AuthResponse resp) throws RemoteException;
    void onFailure(String errMsg) throws RemoteException;
}
