/*
 * Tests signing in with QQ and Sina Weibo, and binding or unbinding them on an existing account.
 * loginWith taps a provider logo on a fresh sign-in screen and, once that screen finishes, returns
 * the client's current user JSON. The provider fields in that JSON are read with TencentUserInfo,
 * SinaUserInfo and UserJson. In these tests the logo tap alone completes a provider sign-in.
 * Binding results are read from the row label, dialogs, toasts and the server's record.
 */
package org.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zx.AuthActivity.AccountManagerActivity;
import org.zx.AuthActivity.AddAccountActivity;
import org.zx.AuthActivity.ModifyInfo3rdLoginActivity;
import org.zx.AuthActivity.ThirdpartyManageActivity;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.qqlogin.SinaUserInfo;
import org.zx.qqlogin.TencentUserInfo;
import org.zx.sso.UserJson;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginJobTest extends AccountAppHarness {

    private String loginWith(int logo) {
        AddAccountActivity login = launch(AddAccountActivity.class, null);
        tap(login, logo);
        await(login::isFinishing);
        return AuthApiClient.getInstance(null).getCurrentUser();
    }

    @Test
    public void logsInWithQqAndComesBackToTheSameAccount() {
        String user = loginWith(R.id.qq_logo_view);
        // The QQ data stored on the user has an open id, and the system account is named by the QQ
        // nickname.
        TencentUserInfo qq = new TencentUserInfo(UserJson.getTencentExt(user));
        assertNotNull(qq.getOpenId());
        assertEquals(qq.getNickname(),
                AccountManager.get(app).getAccountsByType("org.zx.authenticator.ztecloud")[0].name);

        AuthApiClient.getInstance(null).clearAccounts();
        // Signing in with QQ again after clearing the local accounts gives the same uid, so the QQ
        // identity maps back to one server user.
        assertEquals(UserJson.getUid(user), UserJson.getUid(loginWith(R.id.qq_logo_view)));
    }

    /** A QQ-only account has no password; the account screen offers to add an e-mail and one. */
    @Test
    public void addsAnEmailAndPasswordToAQqAccount() {
        loginWith(R.id.qq_logo_view);
        AccountManagerActivity home = launch(AccountManagerActivity.class, null);
        // The change-password entry is hidden for this account, and the add-account entry opens
        // the screen for an e-mail and password.
        assertEquals(View.GONE, home.findViewById(R.id.acc_mng_mod_pwd).getVisibility());
        tap(home, R.id.acc_mng_regadd_zteacc);
        ModifyInfo3rdLoginActivity add = next(home, ModifyInfo3rdLoginActivity.class);
        type(add, R.id.newemail_3rdlogin, "ann@example.com");
        type(add, R.id.newpwd_3rdlogin, "secret12");
        tap(add, R.id.modify_info_3rdlogin);
        await(() -> add.getString(R.string.task_modify_info_success).equals(dialogMessage()));

        // After saving, the server holds the password under the e-mail, the client's user carries
        // the e-mail, and the system account is renamed to it.
        assertEquals("secret12", server.password("ann@example.com"));
        assertEquals("ann@example.com", UserJson.getEmail(AuthApiClient.getInstance(null).getCurrentUser()));
        assertEquals("ann@example.com",
                AccountManager.get(app).getAccountsByType("org.zx.authenticator.ztecloud")[0].name);
    }

    @Test
    public void bindsAndUnbindsQqOnTheAccountScreen() {
        signedIn("ann@example.com", "secret12");
        AccountManagerActivity home = launch(AccountManagerActivity.class, null);
        TextView qqBind = home.findViewById(R.id.qq_bind_textview);
        tap(home, R.id.qq_bind_layout);
        // Binding is asynchronous. The row label switching to the unbind text marks success, and
        // the server record then holds QQ data.
        await(() -> home.getString(R.string.unbind_thirdpart_button).equals(qqBind.getText().toString()));
        assertNotNull(UserJson.getTencentExt(server.user("ann@example.com")));

        tap(home, R.id.qq_bind_layout);
        // Unbinding asks for confirmation first. Confirming clears the QQ data on the server,
        // switches the label back and shows a toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> home.getString(R.string.bind_thirdpart_button).equals(qqBind.getText().toString()));
        assertNull(UserJson.getTencentExt(server.user("ann@example.com")));
        assertEquals(home.getString(R.string.dialog_unbind_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindsQqOnTheThirdPartyScreen() {
        signedIn("ann@example.com", "secret12");
        AccountManagerActivity home = launch(AccountManagerActivity.class, null);
        TextView qqBind = home.findViewById(R.id.qq_bind_textview);
        tap(home, R.id.qq_bind_layout);
        await(() -> home.getString(R.string.unbind_thirdpart_button).equals(qqBind.getText().toString()));

        // The third-party screen reflects the binding made on the account screen: its QQ button
        // offers unbinding, and one tap unbinds without a confirmation dialog.
        ThirdpartyManageActivity manage = launch(ThirdpartyManageActivity.class, null);
        TextView qqButton = manage.findViewById(R.id.button2_band);
        assertEquals(manage.getString(R.string.dialog_unbind_title), qqButton.getText().toString());
        tap(manage, R.id.button2_band);
        await(() -> manage.getString(R.string.dialog_unbind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(manage.getString(R.string.bind_thirdpart_button), qqButton.getText().toString());
    }

    @Test
    public void keepsTheOnlySignInOfAQqAccount() {
        loginWith(R.id.qq_logo_view);
        AccountManagerActivity home = launch(AccountManagerActivity.class, null);
        tap(home, R.id.qq_bind_layout);
        // With QQ as the account's only sign-in, the tap is refused at once with a toast and the
        // QQ data stays on the user.
        assertEquals(home.getString(R.string.toast_unallow_unbind), ShadowToast.getTextOfLatestToast());
        assertNotNull(UserJson.getTencentExt(AuthApiClient.getInstance(null).getCurrentUser()));
    }

    @Test
    public void logsInWithSinaWeiboThatNoOtherAccountCanBind() {
        String user = loginWith(R.id.sina_logo_view);
        SinaUserInfo sina = new SinaUserInfo(UserJson.getSinaExt(user));
        assertNotNull(sina.getUid());
        // The Weibo nickname is the word Weibo, a space and the uid.
        assertEquals("Weibo " + sina.getUid(), sina.getNickname());
        assertEquals(sina.getNickname(),
                AccountManager.get(app).getAccountsByType("org.zx.authenticator.ztecloud")[0].name);

        // another account can't bind the Weibo account that this one holds
        AuthApiClient.getInstance(null).clearAccounts();
        // ann signs in after the Weibo user's local account is cleared. Binding is refused because
        // that Weibo identity already belongs to another user, so ann's record gets no Sina data.
        signedIn("ann@example.com", "secret12");
        AccountManagerActivity home = launch(AccountManagerActivity.class, null);
        tap(home, R.id.sina_bind_layout);
        await(() -> home.getString(R.string.task_bind_user_exist).equals(dialogMessage()));
        assertNull(UserJson.getSinaExt(server.user("ann@example.com")));
        AuthApiClient.getInstance(null).clearAccounts();
        // Signing in with Weibo again still returns the original Weibo user.
        assertEquals(UserJson.getUid(user), UserJson.getUid(loginWith(R.id.sina_logo_view)));
    }
}
