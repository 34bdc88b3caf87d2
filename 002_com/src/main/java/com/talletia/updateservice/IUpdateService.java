/*
 * Binder interface for an update service: querying for an update, which returns an int, and
 * passing update info, results and progress as strings tied to a package name. Each call may throw
 * RemoteException.
 */
package com.talletia.updateservice;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 接口
 */
public interface IUpdateService extends IInterface {

    public int queryUpdate(String appid,String model,int versionCode,String curRequestServer) throws RemoteException;

    public void setUpdateInfo(String action,String extra,String packageName) throws RemoteException;

    public void notifyResult(String eventId, String action, String result, String packageName,String errorCode) throws RemoteException;

    public void notifyProgress(String eventId, String action, String info, String packageName) throws RemoteException;
}
