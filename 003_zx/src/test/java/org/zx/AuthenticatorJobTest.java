/*
 * Exercises the app's account authenticator the way Android's account settings would. The first
 * test binds AuthenticateService for the authenticator action and calls addAccount with a Response
 * stub that collects the results. It follows the first result's intent to the sign-in screen and
 * expects a second result that describes the new account. The second test adds and then removes a
 * system account through AccountManager and shows that the removal signs the app's client out.
 */
package org.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zx.AuthActivity.AddAccountActivity;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.authenticator4android.AuthenticateService;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorJobTest extends AccountAppHarness {
    private static final String TYPE = "org.zx.authenticator.ztecloud";

    /** What the system's account service is told back. */
    static class Response extends IAccountAuthenticatorResponse.Stub {
        /**
         * Results are kept in arrival order: index 0 holds the intent for the sign-in screen and
         * index 1 the account added after sign-in.
         */
        final List<Bundle> results = new ArrayList<Bundle>();

        @Override
        public void onResult(Bundle value) {
            results.add(value);
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // Any error the authenticator reports fails the test at once.
            throw new AssertionError(errorMessage);
        }
    }

    @Test
    public void addsAnAccountFromTheSystemSettings() throws Exception {
        signedIn("ann@example.com", "secret12");
        // The user still exists on the server but the device has no account, so addAccount has to
        // ask for a sign-in.
        AuthApiClient.getInstance(null).clearAccounts();
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        AuthenticateService service = Robolectric.buildService(AuthenticateService.class).create().get();
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        Response response = new Response();
        authenticator.addAccount(response, TYPE, null, null, new Bundle());

        Intent intent = response.results.get(0).getParcelable(AccountManager.KEY_INTENT);
        AddAccountActivity login = launch(AddAccountActivity.class, intent);
        type(login, R.id.username_edit, "ann@example.com");
        type(login, R.id.password_edit, "secret12");
        tap(login, R.id.button_login);
        await(login::isFinishing);

        // The sign-in screen answers the same Response object, so its second result carries the
        // name, the type and the token the client now stores.
        Bundle added = response.results.get(1);
        assertEquals("ann@example.com", added.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(TYPE, added.getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertEquals(AuthApiClient.getInstance(null).getLocalToken(), added.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("ann@example.com", AccountManager.get(app).getAccountsByType(TYPE)[0].name);
    }

    @Test
    public void removingTheAccountInTheSettingsSignsTheAppOut() {
        signedIn("ann@example.com", "secret12");
        AccountManager am = AccountManager.get(app);
        Account account = new Account("ann@example.com", TYPE);
        am.addAccountExplicitly(account, null, null);
        assertNotNull(AuthApiClient.getInstance(null).getCurrentUser());

        // Removal notifies account listeners. PostedAccountListeners runs them later on the main
        // thread, so the test waits until the user is gone and then checks that the token was
        // cleared as well.
        am.removeAccountExplicitly(account);
        await(() -> AuthApiClient.getInstance(null).getCurrentUser() == null);
        assertNull(AuthApiClient.getInstance(null).getLocalToken());
    }
}
