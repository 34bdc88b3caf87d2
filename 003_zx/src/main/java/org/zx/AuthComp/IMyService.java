/*
 * Declares the account service's calls and the Proxy that carries them across a Binder. Each Proxy
 * method writes the interface token and its arguments into a Parcel, transacts with a fixed code
 * and reads the result from the reply. The codes must match the cases in MyServiceStub.onTransact,
 * which runs the call in the service's process; Stub adds nothing to MyServiceStub.
 */
package org.zx.AuthComp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The account service that other apps bind by the action org.zx.AuthComp.IMyService (an AIDL
 * interface written as Java). MyServiceStub answers the calls; Proxy makes them across processes.
 */
public interface IMyService extends IInterface {
	Bundle startAddAccountActivity() throws RemoteException;

	String getToken() throws RemoteException;

	String getUser() throws RemoteException;

	Bitmap getUserImage() throws RemoteException;

	void setServerAddr(String addr) throws RemoteException;

	int registerUserInfo(String email, String phone, String pwd, String token, String ext, int bandUser) throws RemoteException;

	int getUserPwdByEmail(String email) throws RemoteException;

	int getUserPwdByMobile(String mobile) throws RemoteException;

	int modifyUserPwd(int uid, String pwd, String newPwd) throws RemoteException;

	/** Forgets the signed-in session, whose token a server refused. */
	void deleteToken() throws RemoteException;

	public static abstract class Stub extends MyServiceStub {
	}

	public static class Proxy implements IMyService {
		/**
		 * The bound service's binder; asBinder returns it and call() transacts on it.
		 */
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		/** Sends one call; the reply is left at its result for the caller to read, then recycled by it. */
		private Parcel call(int code, Parcel data) throws RemoteException {
			// call owns both parcels: data is always recycled, reply only when transact or
			// readException throws; on success the caller must read the reply and recycle it.
			Parcel reply = Parcel.obtain();
			try {
				remote.transact(code, data, reply, 0);
				// readException rethrows in this process an exception the service wrote into the
				// reply in place of writeNoException; after it the reply is positioned at the
				// result.
				reply.readException();
			} catch (RemoteException | RuntimeException e) {
				reply.recycle();
				throw e;
			} finally {
				data.recycle();
			}
			return reply;
		}

		private Parcel request() {
			Parcel data = Parcel.obtain();
			// The token is what enforceInterface in MyServiceStub checks, so a parcel meant for
			// another interface is rejected.
			data.writeInterfaceToken(MyServiceStub.DESCRIPTOR);
			return data;
		}

		private int readInt(Parcel reply) {
			int result = reply.readInt();
			reply.recycle();
			return result;
		}

		private String readString(Parcel reply) {
			String result = reply.readString();
			reply.recycle();
			return result;
		}

		@Override
		public Bundle startAddAccountActivity() throws RemoteException {
			Parcel reply = call(2, request());
			// A leading int says whether a Bundle follows: the stub writes 1 before a Bundle and 0
			// for null, so null needs no Parcelable read.
			Bundle result = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
			reply.recycle();
			return result;
		}

		@Override
		public String getToken() throws RemoteException {
			return readString(call(8, request()));
		}

		@Override
		public String getUser() throws RemoteException {
			return readString(call(9, request()));
		}

		@Override
		public Bitmap getUserImage() throws RemoteException {
			Parcel reply = call(24, request());
			Bitmap result = reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
			reply.recycle();
			return result;
		}

		@Override
		public void setServerAddr(String addr) throws RemoteException {
			Parcel data = request();
			data.writeString(addr);
			// No result is sent back, so the reply is recycled as soon as readException has
			// passed.
			call(14, data).recycle();
		}

		@Override
		public int registerUserInfo(String email, String phone, String pwd, String token, String ext, int bandUser) throws RemoteException {
			Parcel data = request();
			data.writeString(email);
			data.writeString(phone);
			data.writeString(pwd);
			data.writeString(token);
			data.writeString(ext);
			data.writeInt(bandUser);
			// The seventh string is always null: case 16 in the stub reads seven values and passes
			// the last to registerAccount, so the layout needs it although this method has no such
			// parameter.
			data.writeString(null);
			return readInt(call(16, data));
		}

		@Override
		public int getUserPwdByEmail(String email) throws RemoteException {
			Parcel data = request();
			data.writeString(email);
			// Code 19 runs checkEmail in the stub; getUserPwdByMobile below sends 18, which runs
			// checkUsername.
			return readInt(call(19, data));
		}

		@Override
		public int getUserPwdByMobile(String mobile) throws RemoteException {
			Parcel data = request();
			data.writeString(mobile);
			return readInt(call(18, data));
		}

		@Override
		public int modifyUserPwd(int uid, String pwd, String newPwd) throws RemoteException {
			Parcel data = request();
			data.writeInt(uid);
			data.writeString(pwd);
			data.writeString(newPwd);
			return readInt(call(17, data));
		}

		@Override
		public void deleteToken() throws RemoteException {
			// deleteToken sends only the token and reads nothing back but the exception header.
			call(25, request()).recycle();
		}
	}
}
