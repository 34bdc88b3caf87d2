/*
 * Tests registration from two places: the sign-in screen, which passes through the terms screen
 * first, and the RegisterActivity that other apps open. register types the input, taps register,
 * and waits for the terms screen to be started for a result. It then taps agree and feeds that
 * result back, leaving the caller to wait for the outcome. Outcomes are read from the server's
 * records, the system accounts, and the screen's dialog, icon or toast.
 */
package org.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zx.AuthActivity.AccountTerms;
import org.zx.AuthActivity.AddAccountActivity;
import org.zx.AuthActivity.RegisterActivity;
import org.zx.AuthComp.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest extends AccountAppHarness {

    /** Taps register with this input, agrees to the terms, and hands the answer back. */
    private AddAccountActivity register(String name, String password) {
        AddAccountActivity screen = launch(AddAccountActivity.class, null);
        type(screen, R.id.username_edit, name);
        type(screen, R.id.password_edit, password);
        tap(screen, R.id.button_register);
        // The terms screen is started asynchronously after the tap.
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent toTerms = shadowOf(screen).getNextStartedActivityForResult().intent;
        AccountTerms terms = launch(AccountTerms.class, toTerms);
        tap(terms, R.id.terms_agree);
        // The terms activity's result intent is delivered with RESULT_OK, which lets registration
        // continue on the sign-in screen.
        shadowOf(screen).receiveResult(toTerms, Activity.RESULT_OK, shadowOf(terms).getResultIntent());
        return screen;
    }

    @Test
    public void registersANewAccountAfterTheTerms() {
        AddAccountActivity screen = register("13812345678", "secret12");
        await(screen::isFinishing);

        assertNotNull(server.user("13812345678"));
        // After success the server holds the typed password, and the system account is named by
        // the mobile number.
        assertEquals("secret12", server.password("13812345678"));
        assertEquals("13812345678",
                AccountManager.get(app).getAccountsByType("org.zx.authenticator.ztecloud")[0].name);
    }

    /** The register screen that other apps open checks the name as soon as the field is left. */
    @Test
    public void registerScreenMarksATakenNameAndRegistersAFreeOne() {
        signedIn("ann@example.com", "secret12");
        RegisterActivity screen = launch(RegisterActivity.class, new Intent());
        EditText name = screen.findViewById(R.id.username_edit);
        // The name is checked on a focus change. Focus goes to the name field, the text is set,
        // and then focus moves to the password field to leave the name.
        name.requestFocus();
        name.setText("ann@example.com");
        screen.findViewById(R.id.password_edit).requestFocus();
        // The icon is matched by constant state because drawables from one resource share it.
        // Index 2 of the compound drawables is the right-hand icon.
        Drawable.ConstantState taken = screen.getResources().getDrawable(R.drawable.sign_unsucceed).getConstantState();
        await(() -> name.getCompoundDrawables()[2] != null
                && taken.equals(name.getCompoundDrawables()[2].getConstantState()));
        // Focusing the name field again shows a toast with the taken-name text.
        name.requestFocus();
        assertEquals(screen.getString(R.string.activity_register_uname_icon_alreadyexit), ShadowToast.getTextOfLatestToast());

        // A free name with a matching password and confirmation registers the user and closes the
        // screen.
        name.setText("bob@example.com");
        type(screen, R.id.password_edit, "secret34");
        type(screen, R.id.password_confirm_edit, "secret34");
        tap(screen, R.id.button_register);
        await(screen::isFinishing);
        assertEquals("secret34", server.password("bob@example.com"));
    }

    @Test
    public void refusesANameThatIsTaken() {
        signedIn("ann@example.com", "secret12");
        AddAccountActivity screen = register("ann@example.com", "other123");
        await(() -> screen.getString(R.string.task_username_exist).equals(dialogMessage()));
        // A taken name stops registration: the screen stays open and ann's password is unchanged.
        assertFalse(screen.isFinishing());
        assertEquals("secret12", server.password("ann@example.com"));
    }
}
