/*
 * Drives the account screen through three user jobs under Robolectric: changing the phone number,
 * uploading a picture through the album and crop steps, and signing out after a sign-in that
 * starts from the launcher. Each test signs in with the inherited helpers, taps views by id, and
 * waits with await until an asynchronous result shows in a dialog, a view or the client's state.
 * It then checks that the client singleton, the system AccountManager and the server's records
 * agree. The picture test needs native graphics so that pixels written to PNG files can be read
 * back from the ImageView.
 */
package org.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zx.AuthActivity.AccountManagerActivity;
import org.zx.AuthActivity.AddAccountActivity;
import org.zx.AuthActivity.ModifyInfoActivity;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.sso.UserJson;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenJobsTest extends AccountAppHarness {
    /** The photo's colour, other than the launcher icon's. */
    private static final int PHOTO = Color.rgb(217, 80, 30);

    @Test
    public void changesTheUserInfo() {
        signedIn("ann@example.com", "secret12");
        AccountManagerActivity home = launch(AccountManagerActivity.class, null);
        tap(home, R.id.acc_mng_mod_info);
        ModifyInfoActivity info = next(home, ModifyInfoActivity.class);
        type(info, R.id.newphone, "13812345678");
        tap(info, R.id.modify_info);
        // The modify request finishes asynchronously, so the test polls for the success dialog
        // text before it reads any state.
        await(() -> info.getString(R.string.task_modify_info_success).equals(dialogMessage()));

        // The server now finds the user by the new mobile number, and that record still carries
        // the original e-mail, so the user was edited rather than replaced.
        String user = server.user("13812345678");
        assertEquals("ann@example.com", UserJson.getEmail(user));
        assertEquals("13812345678", UserJson.getMobile(AuthApiClient.getInstance(null).getCurrentUser()));
        // The first system account of the app's type is now named by the new mobile number instead
        // of the e-mail it was signed in with.
        assertEquals("13812345678",
                AccountManager.get(app).getAccountsByType("org.zx.authenticator.ztecloud")[0].name);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsAPictureFromTheAlbum() throws IOException {
        signedIn("ann@example.com", "secret12");
        AccountManagerActivity home = launch(AccountManagerActivity.class, null);
        tap(home, R.id.acc_mng_user_pic);
        // Item 0 of the picture dialog is the album choice, which starts an ACTION_PICK for a
        // result that the next line takes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent album = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // An 80 by 60 PNG filled with PHOTO is handed back as the picked image's file URI.
        File photo = png(new File(app.getCacheDir(), "photo.png"), 80, 60);
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its own output file. The test writes the 150 by 150 cropped image
        // there itself and then reports success with an empty intent.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(out.getPath()), 150, 150);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload is asynchronous, and the image URL appears on the current user only after the
        // server has taken the image.
        await(() -> UserJson.getImgUrl(AuthApiClient.getInstance(null).getCurrentUser()) != null);

        String url = UserJson.getImgUrl(AuthApiClient.getInstance(null).getCurrentUser());
        assertEquals(url, UserJson.getImgUrl(server.user("ann@example.com")));
        assertTrue(server.icon(url).length > 0);

        // A fresh account screen has to load the image itself. Pixel (25, 25) lies inside the 150
        // by 150 picture and must equal PHOTO, which shows that the uploaded bytes are displayed
        // rather than a default icon.
        ImageView pic = launch(AccountManagerActivity.class, null).findViewById(R.id.acc_mng_user_pic);
        await(() -> pic.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(25, 25) == PHOTO);
    }

    @Test
    public void logsOut() {
        signedIn("ann@example.com", "secret12");
        // Clearing the accounts makes the launcher start find no signed-in account, so it opens
        // the sign-in screen for a result.
        AuthApiClient.getInstance(null).clearAccounts();
        // from the app's start, signed in through the sign-in screen that it opens
        ActivityController<AccountManagerActivity> start = Robolectric.buildActivity(AccountManagerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AccountManagerActivity home = start.get();
        Intent toLogin = shadowOf(home).getNextStartedActivityForResult().intent;
        AddAccountActivity login = launch(AddAccountActivity.class, toLogin);
        type(login, R.id.username_edit, "ann@example.com");
        type(login, R.id.password_edit, "secret12");
        tap(login, R.id.button_login);
        await(login::isFinishing);
        // The sign-in result is delivered between pause and resume, in the order Android uses when
        // a screen returns to one that waits for its result.
        start.pause();
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        start.resume();
        await(() -> true);

        tap(home, R.id.acc_mng_logout);
        // Logging out asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(home::isFinishing);

        // The extra defaults to 1 here so that a missing extra fails the check. The token, user
        // and system account are gone, but the server still keeps the user, so logging out only
        // affects local state.
        assertEquals(0, shadowOf(home).getResultIntent().getIntExtra("sign_out_result", 1));
        assertNull(AuthApiClient.getInstance(null).getLocalToken());
        assertNull(AuthApiClient.getInstance(null).getCurrentUser());
        assertEquals(0, AccountManager.get(app).getAccountsByType("org.zx.authenticator.ztecloud").length);
        assertNotNull(server.user("ann@example.com"));
    }

    /**
     * Writes a w by h bitmap filled with PHOTO to file as a full-quality PNG, replacing its
     * contents, and returns the same file so the call can be nested.
     */
    private static File png(File file, int w, int h) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(PHOTO);
        FileOutputStream out = new FileOutputStream(file);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
