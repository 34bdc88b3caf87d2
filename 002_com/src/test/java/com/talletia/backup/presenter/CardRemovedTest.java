/*
 * Drives card removal end to end. A mount broadcast clears any earlier removal in the receiver,
 * then the backup detail screen starts and an unmount broadcast follows. The test clicks the
 * positive button of the dialog carrying the remove-card message and expects the launcher screen
 * to be started. Broadcasts and clicks only take effect once the main looper is idled, so each
 * step is followed by idle().
 */
package com.talletia.backup.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.talletia.backup.activity.DataDetailBackupActivity;
import com.talletia.backup.activity.LauncherActivity;
import com.talletia.backup.mmi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.talletia.backup.activity.LocalDataBackupRestoreTest.Wallpaper.class)
public class CardRemovedTest {
    @Test
    public void removingTheCardLeadsBackToTheHomeScreen() {
        // The receiver keeps its state in statics: a mounted card clears an earlier removal.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1")));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen sizes up the phone's data on a thread of its own.
        com.talletia.backup.activity.LocalDataBackupRestoreTest.providers();
        DataDetailBackupActivity backup = Robolectric.buildActivity(DataDetailBackupActivity.class).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/sdcard1")));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SDCardBroadcastReceiver.getInstance().isSDUnMount());
        // Other dialogs may be up (a crash prompt of a background thread): take the card's.
        AlertDialog dialog = null;
        // The last matching dialog wins; if none matches, dialog stays null and the click below
        // throws, failing the test.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && backup.getString(R.string.RemoveCardContent)
                    .equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
                dialog = (AlertDialog) shown;
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button's work runs on the main looper, so the started intent is only
        // recorded after the idle above.
        Intent home = shadowOf(backup).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
    }
}
