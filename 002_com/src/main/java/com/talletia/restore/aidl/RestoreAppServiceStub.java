/*
 * Service side of IRestoreAppService: subclasses implement the six methods, and onTransact decodes
 * each incoming call, invokes the matching method and writes a no-exception marker plus any
 * result. asInterface gives callers either this object directly, when it lives in their process,
 * or a RestoreAppServiceProxy that marshals through transact.
 */
package com.talletia.restore.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RestoreAppServiceStub extends Binder implements
		IRestoreAppService {
	private static final String DESCRIPTOR = "com.talletia.okb.service.IRestoreAppService";

	public RestoreAppServiceStub() {
		// Lets queryLocalInterface return this object, so in-process callers skip marshalling.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null; a non-null binder without a local match gets a new proxy on each
	 * call.
	 */
	public static IRestoreAppService asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof IRestoreAppService))) {
			return ((IRestoreAppService) iin);
		}
		return new RestoreAppServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/**
	 * Codes count up from FIRST_CALL_TRANSACTION and the proxy sends these same constants, so
	 * reordering them would route calls to the wrong method.
	 */
	static final int TRANSACTION_rebootPhone = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_addItemToSecureTable = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_isExternalServiceFinish = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_terminateExternalService = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_getInitValueFromFile = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_writeProcessedValueToFile = (IBinder.FIRST_CALL_TRANSACTION + 5);

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_rebootPhone: {
			// enforceInterface throws SecurityException when the caller's token differs from
			// DESCRIPTOR.
			data.enforceInterface(DESCRIPTOR);
			this.rebootPhone();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addItemToSecureTable: {
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			String value = data.readString();
			boolean retVal = this.addItemToSecureTable(key, value);
			reply.writeNoException();
			// The boolean goes out as an int: true becomes 1, which the proxy reads back as true.
			reply.writeInt((retVal ? 1 : 0));
			return true;
		}
		case TRANSACTION_isExternalServiceFinish: {
			data.enforceInterface(DESCRIPTOR);
			int retVal = this.isExternalServiceFinish();
			reply.writeNoException();
			reply.writeInt(retVal);
			return true;
		}
		case TRANSACTION_terminateExternalService: {
			data.enforceInterface(DESCRIPTOR);
			this.terminateExternalService();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getInitValueFromFile: {
			data.enforceInterface(DESCRIPTOR);
			int retVal = this.getInitValueFromFile();
			reply.writeNoException();
			reply.writeInt(retVal);
			return true;
		}
		case TRANSACTION_writeProcessedValueToFile: {
			data.enforceInterface(DESCRIPTOR);
			int value = data.readInt();
			int retVal = this.writeProcessedValueToFile(value);
			reply.writeNoException();
			reply.writeInt(retVal);
			return true;
		}
		}
		// Unknown codes fall through to Binder.onTransact.
		return super.onTransact(code, data, reply, flags);
	}
}
