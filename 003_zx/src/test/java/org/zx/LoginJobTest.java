/*
 * Tests the sign-in screen that the account screen opens when the device has no account.
 * loginScreen signs ann in, clears the local accounts so that the account screen hands off to
 * AddAccountActivity, and returns that screen. Each test then types a name and password and checks
 * either the new system account and token or the dialog text that explains a refusal.
 */
package org.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zx.AuthActivity.AccountManagerActivity;
import org.zx.AuthActivity.AddAccountActivity;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends AccountAppHarness {

    private AddAccountActivity loginScreen() {
        signedIn("ann@example.com", "secret12");
        AuthApiClient.getInstance(null).clearAccounts();
        AccountManagerActivity home = launch(AccountManagerActivity.class, null);
        return next(home, AddAccountActivity.class);
    }

    @Test
    public void logsInFromTheLauncherScreen() {
        AddAccountActivity login = loginScreen();
        type(login, R.id.username_edit, "ann@example.com");
        type(login, R.id.password_edit, "secret12");
        tap(login, R.id.button_login);
        await(login::isFinishing);

        Account[] accounts = AccountManager.get(app).getAccountsByType("org.zx.authenticator.ztecloud");
        // Exactly one account of the app's type exists, named by the typed e-mail, and the stored
        // token starts with token$$.
        assertEquals(1, accounts.length);
        assertEquals("ann@example.com", accounts[0].name);
        assertTrue(AuthApiClient.getInstance(null).getLocalToken().startsWith("token$$"));
    }

    @Test
    public void refusesAWrongPasswordAndAnUnknownUser() {
        AddAccountActivity login = loginScreen();
        type(login, R.id.username_edit, "ann@example.com");
        type(login, R.id.password_edit, "wrong123");
        tap(login, R.id.button_login);
        // A known user with a wrong password and an unknown user get different messages. The
        // password field keeps wrong123 for the second attempt, so only the name changes.
        await(() -> login.getString(R.string.task_password_fail).equals(dialogMessage()));

        type(login, R.id.username_edit, "bob@example.com");
        tap(login, R.id.button_login);
        await(() -> login.getString(R.string.task_username_fail).equals(dialogMessage()));
        // Neither failure stores a token or closes the screen.
        assertNull(AuthApiClient.getInstance(null).getLocalToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void checksTheInputBeforeAsking() {
        AddAccountActivity login = loginScreen();
        type(login, R.id.username_edit, "12345");
        type(login, R.id.password_edit, "secret12");
        tap(login, R.id.button_login);
        // These checks run before any request, so the dialog is read without waiting. 12345 is
        // refused as a name, and the five-letter password short is refused even with a
        // mobile-number name.
        assertEquals(login.getString(R.string.task_username_invalid), dialogMessage());

        type(login, R.id.username_edit, "13812345678");
        type(login, R.id.password_edit, "short");
        tap(login, R.id.button_login);
        assertEquals(login.getString(R.string.task_password_invalid), dialogMessage());
    }
}
