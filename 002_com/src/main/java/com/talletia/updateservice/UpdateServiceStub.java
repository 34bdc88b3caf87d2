/*
 * Server side of the update-service binder interface, left abstract so a subclass supplies the
 * four methods. The constructor registers the stub under its descriptor, asInterface hands callers
 * either this local object or a proxy, and onTransact unpacks each incoming Parcel by transaction
 * code and calls the matching method.
 */
package com.talletia.updateservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UpdateServiceStub extends Binder implements IUpdateService {

    /**
     * Interface token checked by enforceInterface on every call; it differs from this interface's
     * Java package name, and the calling side must write exactly this string.
     */
    static final String DESCRIPTOR = "com.talletia.autoupdate.service.IUpdateService";

    /**
     * Transaction codes must agree with the ones the proxy sends; they are numbered in reverse of
     * the method order in the interface.
     */
    static final int TRANSACTION_queryUpdate = 4;

    static final int TRANSACTION_setUpdateInfo = 3;

    static final int TRANSACTION_notifyResult = 2;

    static final int TRANSACTION_notifyProgress = 1;


    /**
     * Construct the stub at attach it to the interface.
     */
    public UpdateServiceStub() {

        // Registering the local interface lets queryLocalInterface return this object to callers
        // in the same process, skipping the Parcel round trip.
        this.attachInterface(this, DESCRIPTOR);

    }

    /**
     * Cast an IBinder object into an com.talletia.updateservice.IUpdateService interface, generating a proxy if
     * needed.
     */
    public static IUpdateService asInterface(IBinder obj) {

        // A null binder yields null; a binder from this process returns the stub itself; any other
        // binder is wrapped in a proxy that marshals the calls.
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IUpdateService))) {
            return ((IUpdateService) iin);
        }
        return new UpdateServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {

        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        String descriptor = DESCRIPTOR;
        switch (code) {
            case TRANSACTION_notifyProgress: {
                // enforceInterface throws SecurityException when the caller's token differs; the
                // string reads then follow the exact order in which the proxy wrote them.
                data.enforceInterface(descriptor);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                String _arg2;
                _arg2 = data.readString();
                String _arg3;
                _arg3 = data.readString();
                this.notifyProgress(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyResult: {
                data.enforceInterface(descriptor);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                String _arg2;
                _arg2 = data.readString();
                String _arg3;
                _arg3 = data.readString();
                String _arg4;
                _arg4 = data.readString();
                this.notifyResult(_arg0, _arg1, _arg2, _arg3,_arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setUpdateInfo: {
                data.enforceInterface(descriptor);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                String _arg2;
                _arg2 = data.readString();
                this.setUpdateInfo(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_queryUpdate: {
                data.enforceInterface(descriptor);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                int _arg2;
                _arg2 = data.readInt();
                String _arg3;
                _arg3 = data.readString();
                // Only queryUpdate has a reply value: the no-exception marker is written first and
                // the int result after it, the order the reading side expects.
                int _result = this.queryUpdate(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case IBinder.INTERFACE_TRANSACTION: {
                // Descriptor queries answer with the token and skip enforceInterface; unknown
                // codes fall through to Binder.
                reply.writeString(descriptor);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }

    }

}
