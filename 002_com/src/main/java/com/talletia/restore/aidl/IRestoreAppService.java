/*
 * Binder interface of six remote calls; Stub gives implementers the RestoreAppServiceStub
 * dispatch, and RestoreAppServiceStub.asInterface returns either the local object or a
 * RestoreAppServiceProxy.
 */
package com.talletia.restore.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRestoreAppService extends IInterface {
	public void rebootPhone() throws RemoteException;
	public boolean addItemToSecureTable(String key, String value) throws RemoteException;
	public int isExternalServiceFinish() throws RemoteException;
	public void terminateExternalService() throws RemoteException;
	public int getInitValueFromFile() throws RemoteException;
	public int writeProcessedValueToFile(int value) throws RemoteException;

	/** The binder side, under the name AIDL gives it. */
	public static abstract class Stub extends RestoreAppServiceStub {
	}
}
