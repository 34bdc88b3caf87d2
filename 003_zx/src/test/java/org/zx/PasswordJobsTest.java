/*
 * Covers recovering a password and changing one through the screens. Recovery starts from the
 * sign-in screen's link. Changing starts from the account screen or from a directly launched
 * ModifyPwdActivity. Each test waits for the dialog message and then reads the server's stored
 * password or its list of recovery mails.
 */
package org.zx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zx.AuthActivity.AccountManagerActivity;
import org.zx.AuthActivity.AddAccountActivity;
import org.zx.AuthActivity.GetPwdActivity;
import org.zx.AuthActivity.ModifyPwdActivity;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;

@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest extends AccountAppHarness {

    @Test
    public void sendsAForgottenPassword() {
        signedIn("ann@example.com", "secret12");
        AuthApiClient.getInstance(null).clearAccounts();
        AddAccountActivity login = launch(AddAccountActivity.class, null);
        tap(login, R.id.get_password_view);
        // The link opens the recovery screen asynchronously, so the test waits for the started
        // intent before following it with next.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        GetPwdActivity getPwd = next(login, GetPwdActivity.class);
        type(getPwd, R.id.username, "ann@example.com");
        tap(getPwd, R.id.button_ok);
        // The success message is the resource text with the e-mail appended directly after it.
        String sent = getPwd.getString(R.string.task_get_password_success) + "ann@example.com";
        await(() -> sent.equals(dialogMessage()));
        assertEquals("ann@example.com", server.passwordMails.get(0));
    }

    @Test
    public void changesThePassword() {
        signedIn("ann@example.com", "secret12");
        AccountManagerActivity home = launch(AccountManagerActivity.class, null);
        tap(home, R.id.acc_mng_mod_pwd);
        ModifyPwdActivity change = next(home, ModifyPwdActivity.class);
        type(change, R.id.curpwd, "secret12");
        type(change, R.id.newpwd, "newpass34");
        tap(change, R.id.modify_pwd);
        await(() -> change.getString(R.string.task_modify_pwd_success).equals(dialogMessage()));

        assertEquals("newpass34", server.password("ann@example.com"));
        // The client can now sign in with the new password, which returns 0.
        assertEquals(0, AuthApiClient.getInstance(null).loginByUserInfo("ann@example.com", null, "newpass34", null));
    }

    @Test
    public void keepsThePasswordWhenTheCurrentOneIsWrong() {
        signedIn("ann@example.com", "secret12");
        ModifyPwdActivity change = launch(ModifyPwdActivity.class, new Intent());
        type(change, R.id.curpwd, "wrong123");
        type(change, R.id.newpwd, "newpass34");
        tap(change, R.id.modify_pwd);
        await(() -> change.getString(R.string.task_password_fail).equals(dialogMessage()));
        // A wrong current password leaves the stored password unchanged.
        assertEquals("secret12", server.password("ann@example.com"));

        type(change, R.id.curpwd, "secret12");
        type(change, R.id.newpwd, "secret12");
        tap(change, R.id.modify_pwd);
        // A new password equal to the current one is refused before any request is made, so the
        // message is checked without waiting.
        assertEquals(change.getString(R.string.task_newpassword_duplicate), dialogMessage());
    }
}
