/*
 * Binder proxy for IUpdateService in the calling process. Each method writes the interface token
 * and its arguments into a Parcel and transacts under its own code. The remote binder runs the
 * call, and any exception the service wrote is thrown again here. Arguments must keep the order
 * that UpdateServiceStub reads them in. Only queryUpdate reads a value back.
 */
package com.talletia.updateservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The calling side of IUpdateService in another process: writes each call in the order that
 * UpdateServiceStub reads it.
 */
class UpdateServiceProxy implements IUpdateService {
    private final IBinder remote;

    UpdateServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * data is always recycled here. reply is recycled here only on failure; otherwise the caller
     * must recycle it after reading.
     */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes the call synchronous, so reply is filled when transact returns.
            remote.transact(code, data, reply, 0);
            // Throws again, on this side, an exception that the service wrote into the reply.
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    private Parcel start(String... args) {
        Parcel data = Parcel.obtain();
        // The token lets the stub check that the caller speaks this interface before reading
        // arguments.
        data.writeInterfaceToken(UpdateServiceStub.DESCRIPTOR);
        for (String arg : args) {
            data.writeString(arg);
        }
        return data;
    }

    @Override
    public int queryUpdate(String appid, String model, int versionCode, String curRequestServer) throws RemoteException {
        // start writes only strings, so versionCode and curRequestServer follow by hand. The wire
        // order is appid, model, versionCode, curRequestServer.
        Parcel data = start(appid, model);
        data.writeInt(versionCode);
        data.writeString(curRequestServer);
        Parcel reply = call(UpdateServiceStub.TRANSACTION_queryUpdate, data);
        // The result is read before the reply is recycled, because a recycled Parcel must not be
        // read.
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public void setUpdateInfo(String action, String extra, String packageName) throws RemoteException {
        // These calls return nothing, so the reply is recycled as soon as readException has
        // passed.
        call(UpdateServiceStub.TRANSACTION_setUpdateInfo, start(action, extra, packageName)).recycle();
    }

    @Override
    public void notifyResult(String eventId, String action, String result, String packageName, String errorCode)
            throws RemoteException {
        call(UpdateServiceStub.TRANSACTION_notifyResult, start(eventId, action, result, packageName, errorCode)).recycle();
    }

    @Override
    public void notifyProgress(String eventId, String action, String info, String packageName) throws RemoteException {
        call(UpdateServiceStub.TRANSACTION_notifyProgress, start(eventId, action, info, packageName)).recycle();
    }
}
