/*
 * Checks the bound account service that other apps use, both in the same process and through a
 * Binder that forwards raw transactions. bind creates MyService and returns what onBind gives for
 * the IMyService action. Tests wrap that binder with the AIDL stub's asInterface, so the local
 * binder yields the service object itself while the forwarding binder forces a proxy that marshals
 * every call. Results are compared with the app's client singleton and the server's records.
 */
package org.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zx.AuthActivity.AddAccountActivity;
import org.zx.AuthActivity.RegisterActivity;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.AuthServiceInterface;
import org.zx.AuthComp.IMyService;
import org.zx.AuthComp.MyService;
import org.zx.sso.UserJson;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceJobTest extends AccountAppHarness {

    private IBinder bind() {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        return service.onBind(new Intent("org.zx.AuthComp.IMyService"));
    }

    @Test
    public void givesOtherAppsTheTokenAndTheUser() throws RemoteException {
        signedIn("ann@example.com", "secret12");
        IMyService service = IMyService.Stub.asInterface(bind());

        assertEquals(AuthApiClient.getInstance(null).getLocalToken(), service.getToken());
        assertEquals("ann@example.com", UserJson.getEmail(service.getUser()));
        Intent addAccount = service.startAddAccountActivity().getParcelable("intent");
        assertEquals(AddAccountActivity.class.getName(), addAccount.getComponent().getClassName());
    }

    @Test
    public void givesTheRegisterScreenForTheRegisterIntent() {
        // The binder from onBind is cast straight to AuthServiceInterface, and the register intent
        // is read from its "intent" key.
        Intent register = ((AuthServiceInterface) bind()).getRegisterIntent().getParcelable("intent");
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
    }

    /** Calls from another process go through the proxy and the stub's transaction codes. */
    @Test
    public void answersCallsFromAnotherProcess() throws RemoteException {
        final IBinder local = bind();
        // A plain Binder hides the local interface, so asInterface returns a proxy. Each call is
        // parcelled, passed to local.transact, and decoded from the reply.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        IMyService service = IMyService.Stub.asInterface(remote);
        assertNotSame(local, service);

        // Registering through the service also signs the new user in, so getUser and getToken then
        // describe bob.
        assertEquals(0, service.registerUserInfo("bob@example.com", null, "secret12", null, null, 0));
        assertEquals("bob@example.com", UserJson.getEmail(service.getUser()));
        assertTrue(service.getToken().startsWith("token$$"));
        int uid = UserJson.getUid(service.getUser());
        // A wrong current password returns 21 and leaves the stored password unchanged; the right
        // one returns 0 and the server keeps the new password.
        assertEquals(21, service.modifyUserPwd(uid, "wrong123", "newpass34"));
        assertEquals(0, service.modifyUserPwd(uid, "secret12", "newpass34"));
        assertEquals("newpass34", server.password("bob@example.com"));
        assertEquals(0, service.getUserPwdByEmail("bob@example.com"));
        // Recovery by e-mail returns 0 and records a mail for that address, while an unregistered
        // mobile number returns 20.
        assertEquals(20, service.getUserPwdByMobile("13800000000"));
        assertEquals("bob@example.com", server.passwordMails.get(0));

        service.deleteToken();
        assertNull(service.getToken());

        // Once the server address is changed, the same recovery call returns 4 instead of 0.
        service.setServerAddr("https://127.0.0.1:1/authorise");
        assertEquals(4, service.getUserPwdByEmail("bob@example.com"));
    }
}
