/*
 * Client side of IRestoreAppService for a remote binder: each method obtains request and reply
 * Parcels, writes the interface token and arguments, calls transact with the matching
 * RestoreAppServiceStub code, rethrows any remote exception, reads the result and recycles both
 * Parcels. Arguments must be written in the order the stub reads them.
 */
package com.talletia.restore.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RestoreAppServiceProxy implements IRestoreAppService {
	private IBinder remote;

	RestoreAppServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	/**
	 * Must equal the stub's DESCRIPTOR; the stub's enforceInterface rejects calls whose token
	 * differs.
	 */
	public String getInterfaceDescriptor() {
		return "com.talletia.okb.service.IRestoreAppService";
	}

	@Override
	public IBinder asBinder() {
		return this.remote;
	}

	@Override
	public void rebootPhone() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.talletia.okb.service.IRestoreAppService");
			// Flag 0 makes this a two-way call that blocks until the service replies.
			this.remote.transact(RestoreAppServiceStub.TRANSACTION_rebootPhone,
					data, reply, 0);
			// Rethrows an exception the service wrote in place of writeNoException.
			reply.readException();
		} finally {
			// Recycled in finally so the pooled Parcels return even when transact or readException
			// throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean addItemToSecureTable(String tableName, String csFileName)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.talletia.okb.service.IRestoreAppService");
			// tableName then csFileName, matching the stub's two readString calls.
			data.writeString(tableName);
			data.writeString(csFileName);
			this.remote.transact(
					RestoreAppServiceStub.TRANSACTION_addItemToSecureTable,
					data, reply, 0);
			reply.readException();
			// The stub writes 1 for true and 0 for false, so any nonzero int reads as true.
			return 0 != reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int isExternalServiceFinish() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.talletia.okb.service.IRestoreAppService");
			this.remote
					.transact(
							RestoreAppServiceStub.TRANSACTION_isExternalServiceFinish,
							data, reply, 0);
			reply.readException();
			// readInt follows readException because the stub writes the result after
			// writeNoException.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void terminateExternalService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.talletia.okb.service.IRestoreAppService");
			this.remote
					.transact(
							RestoreAppServiceStub.TRANSACTION_terminateExternalService,
							data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int getInitValueFromFile() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.talletia.okb.service.IRestoreAppService");
			this.remote
					.transact(
							RestoreAppServiceStub.TRANSACTION_getInitValueFromFile,
							data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int writeProcessedValueToFile(int progress) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.talletia.okb.service.IRestoreAppService");
			// The single int argument, which the stub reads with readInt.
			data.writeInt(progress);
			this.remote
					.transact(
							RestoreAppServiceStub.TRANSACTION_writeProcessedValueToFile,
							data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
