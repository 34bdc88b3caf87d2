/*
 * Server side of IMyService: a Binder that decodes each incoming transaction by its code, checks
 * the interface token, reads the arguments in the order the caller wrote them, calls the matching
 * AuthServiceInterface method and writes a no-exception header followed by the result. It also
 * maps IMyService's own methods onto those AuthServiceInterface methods, so a caller in the same
 * process, given the stub itself by asInterface, gets the same work without any Parcel. Subclasses
 * supply the AuthServiceInterface methods; codes 1 to 25 are handled here, and any other code goes
 * to Binder.
 */
package org.zx.AuthComp;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MyServiceStub extends Binder implements
		AuthServiceInterface, IMyService {
	/**
	 * The interface name shared by the token Proxy.request writes, enforceInterface below, the
	 * INTERFACE_TRANSACTION reply and queryLocalInterface in asInterface; all four must agree.
	 */
	static final String DESCRIPTOR = "org.zx.AuthComp.IMyService";
    /** Construct the stub at attach it to the interface. */
	public MyServiceStub(){
        // Registering the descriptor is what lets queryLocalInterface return this object to
        // callers in the same process.
        this.attachInterface(this, DESCRIPTOR);
	}
	
	/** The service itself when it runs in this process, else a proxy to it. */
	public static IMyService asInterface(IBinder obj) {
		// A null binder gives null, so callers must check the result before use.
		if (obj == null) {
			return null;
		}
		// A binder living in this process answers with the stub itself, so calls skip marshalling;
		// a binder from another process answers null and is wrapped in a Proxy.
		IInterface local = obj.queryLocalInterface(DESCRIPTOR);
		// An interface registered under the same name but not an IMyService also falls through to
		// a Proxy.
		if (local instanceof IMyService) {
			return (IMyService) local;
		}
		return new IMyService.Proxy(obj);
	}

	/**
	 * These IMyService methods serve in-process callers, each forwarding to the method onTransact
	 * runs for the same code: getToken to getSessionId (code 8), getUser to getDeviceId (9),
	 * startAddAccountActivity to getAddAccountIntent (2).
	 */
	public Bundle startAddAccountActivity() {
		return getAddAccountIntent();
	}

	public String getToken() {
		return getSessionId();
	}

	public String getUser() {
		return getDeviceId();
	}

	/**
	 * setServerAddr forwards its argument to removeAccount, the same call code 14 makes, which is
	 * also the code Proxy.setServerAddr sends.
	 */
	public void setServerAddr(String addr) {
		removeAccount(addr);
	}

	public int registerUserInfo(String email, String phone, String pwd, String token, String ext, int bandUser) {
		// The null stands for the seventh value the Proxy sends, which case 16 passes to
		// registerAccount as its last argument.
		return registerAccount(email, phone, pwd, token, ext, bandUser, null);
	}

	public int getUserPwdByEmail(String email) {
		return checkEmail(email);
	}

	public int getUserPwdByMobile(String mobile) {
		return checkUsername(mobile);
	}

	public int modifyUserPwd(int uid, String pwd, String newPwd) {
		return checkStatus(uid, pwd, newPwd);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
        // Every handled case returns true, which tells Binder a reply was written.
        switch (code) {
            // INTERFACE_TRANSACTION is answered with the descriptor and no token check, so a
            // client can learn which interface this binder serves.
            case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case 1: {
                // enforceInterface reads the token Proxy.request wrote and throws if it names
                // another interface; it must come before any argument read, since the token comes
                // first in the parcel.
                data.enforceInterface(DESCRIPTOR);
                Bundle result = this.getAccountManagerIntent();
                // The header goes before the result so that Proxy.call's readException finds no
                // exception and leaves the reply at the result.
                reply.writeNoException();
                // A nullable Parcelable result is framed by a 1 or 0 flag; the reading side, such
                // as Proxy.startAddAccountActivity, checks the flag before createFromParcel.
                if ((result != null)) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                Bundle result = this.getAddAccountIntent();
                reply.writeNoException();
                if ((result != null)) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 3: {
                data.enforceInterface(DESCRIPTOR);
                Bundle result = this.getRegisterIntent();
                reply.writeNoException();
                if ((result != null)) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 4: {
                data.enforceInterface(DESCRIPTOR);
                Bundle result = this.getGetPasswordIntent();
                reply.writeNoException();
                if ((result != null)) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 5: {
                data.enforceInterface(DESCRIPTOR);
                Bundle result = this.getModifyInfoIntent();
                reply.writeNoException();
                if ((result != null)) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 6: {
                data.enforceInterface(DESCRIPTOR);
                Bundle result = this.getModifyPasswordIntent();
                reply.writeNoException();
                if ((result != null)) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 7: {
                data.enforceInterface(DESCRIPTOR);
                // Code 7 returns a bare int, which cannot be null, so no flag precedes it.
                int result = this.getStatusCode();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 8: {
                data.enforceInterface(DESCRIPTOR);
                String result = this.getSessionId();
                reply.writeNoException();
                // writeString carries null as well, so Proxy.getToken and getUser can return null
                // without a flag.
                reply.writeString(result);
                return true;
            }
            case 9: {
                data.enforceInterface(DESCRIPTOR);
                String result = this.getDeviceId();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 10: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                // Arguments are read in exactly the order the caller wrote them; a Parcel holds no
                // field names, so a read out of order takes the wrong values.
                _arg0 = data.readString();
                String result = this.getUserInfo(_arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 11: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                String _arg2;
                _arg2 = data.readString();
                int result = this.createAccount(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 12: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                String _arg2;
                _arg2 = data.readString();
                int result = this.updateAccount(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 13: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                int _arg1;
                _arg1 = data.readInt();
                // Two ints are read for getCaptcha, and the Bitmap result is framed with the same
                // 1 or 0 flag as the Bundle cases.
                Bitmap result = this.getCaptcha(_arg0, _arg1);
                reply.writeNoException();
                if ((result != null)) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 14: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                // A void call still writes the no-exception header, which Proxy.call reads before
                // the reply is recycled.
                this.removeAccount(_arg0);
                reply.writeNoException();
                return true;
            }
            case 15: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                String _arg2;
                _arg2 = data.readString();
                String result = this.getToken(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 16: {
                data.enforceInterface(DESCRIPTOR);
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
                int _arg5;
                // The sixth value is an int between strings; reading it with readString would
                // shift every field after it. Proxy.registerUserInfo writes five strings,
                // bandUser, then null, so _arg5 is bandUser and _arg6 is null.
                _arg5 = data.readInt();
                String _arg6;
                _arg6 = data.readString();
                int result = this.registerAccount(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 17: {
                // Code 17 is what Proxy.modifyUserPwd sends: uid first, then the current and new
                // password strings.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                String _arg1;
                _arg1 = data.readString();
                String _arg2;
                _arg2 = data.readString();
                int result = this.checkStatus(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 18: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                // Code 18 is the one Proxy.getUserPwdByMobile sends, so a mobile number arrives
                // here as the argument.
                int result = this.checkUsername(_arg0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 19: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                int result = this.checkEmail(_arg0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 20: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                String _arg1;
                _arg1 = data.readString();
                String _arg2;
                _arg2 = data.readString();
                String _arg3;
                _arg3 = data.readString();
                String _arg4;
                _arg4 = data.readString();
                int _arg5;
                _arg5 = data.readInt();
                // performRequest reads an int, four strings and an int, in that order; no Proxy
                // method in IMyService sends code 20.
                int result = this.performRequest(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 21: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                int result = this.verifyPassword(_arg0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 22: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                int result = this.checkPassword(_arg0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 23: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                String _arg2;
                _arg2 = data.readString();
                int result = this.modifyAccount(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 24: {
                data.enforceInterface(DESCRIPTOR);
                // Code 24 is Proxy.getUserImage; a null image travels as the single int 0.
                Bitmap result = this.getUserImage();
                reply.writeNoException();
                if ((result != null)) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 25: {
                data.enforceInterface(DESCRIPTOR);
                // Code 25 is Proxy.deleteToken, which sends no arguments and gets only the header
                // back.
                this.deleteToken();
                reply.writeNoException();
                return true;
            }
        }
        // Codes with no case here go to Binder, which handles its own system codes and returns
        // false for the rest.
        return super.onTransact(code, data, reply, flags);
	}

}
