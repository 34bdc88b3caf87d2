/*
 * Binder callback contract reporting how a login ended: cancelled, succeeded with an AuthResponse,
 * or failed with a message.
 */
package com.baidu.xcloud.account;

import android.os.IInterface;
import android.os.RemoteException;

public interface AuthLoginListener extends IInterface
{
    void onCancel() throws RemoteException;
    void onSuccess(AuthResponse response) throws RemoteException;
    void onFailure(String message) throws RemoteException;
}
