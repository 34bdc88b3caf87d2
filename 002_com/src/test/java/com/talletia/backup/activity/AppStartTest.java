/*
 * Checks the start path up to the home screen. It first puts an old-style backup folder with two
 * vCards on the card and turns on the numeric lock, then starts the splash screen. The splash must
 * import that folder, writing a config that counts two contacts, and must lead to the
 * numeric-password screen. On that screen a wrong code shows the error title and starts nothing.
 * The stored code starts the home screen, whose progress ring must be visible.
 */
package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.backup.Screens;
import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.activity.lock.numericPassword.CheckNumbericPassword;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.format.td.CompatibletdOKBData;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.StartSplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashImportsOldDataAndTheNumericLockGatesTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the importer keeps the paths of the test that made it first; each test has its own folders
        Field importer = CompatibletdOKBData.class.getDeclaredField("instance");
        importer.setAccessible(true);
        importer.set(null, null);
        // The folder name 20140101 carries through the import: the config is expected in a folder
        // of the same name under the data path.
        File pak = new File(PathInfo.getRootSDPath() + "/OKB/BackUp/20140101");
        pak.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pak, "phonebook_bak.vcf"))) {
            // Two vCard 2.1 entries are written, so the import's config must report ContactNum =
            // 2.
            out.write(("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Li;Lei\r\nEND:VCARD\r\n"
                    + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Han;Mei\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The key is stored and the lock switched on before the splash starts, so the splash's
        // next screen is the password check instead of the home screen.
        LockPreferences.setNumbericLockKey(app, "135790");
        LockPreferences.setNumbericLockOpen(app, true);

        StartSplashActivity splash = Screens.start(StartSplashActivity.class, new Intent());
        Intent gate = Screens.nextStarted(splash, 5000);
        assertEquals(CheckNumbericPassword.class.getName(), gate.getComponent().getClassName());
        File config = new File(PathInfo.getDataFullPath() + "20140101/okbConfig.txt");
        // The config is looked for only after the splash has started the next screen, so the
        // import runs on past the splash. await idles the main looper and polls every 50 ms, for
        // up to 5 s of wall time.
        assertTrue(Screens.await(config::exists, 5000));
        assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("ContactNum = 2"));

        CheckNumbericPassword lock = Screens.start(CheckNumbericPassword.class, gate);
        // The password entry is shown in a dialog, so its fields are looked up in the latest shown
        // dialog rather than in the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.password);
        password.setText("000000");
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals(lock.getString(R.string.PasswordErrorContent), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertNull(shadowOf(lock).getNextStartedActivity());

        // The same EditText is reused. This time the stored key must start the home screen.
        password.setText("135790");
        dialog.findViewById(R.id.okButton).performClick();
        Intent home = shadowOf(lock).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        LauncherActivity launcher = Screens.start(LauncherActivity.class, home);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.circleRotationAnation).getVisibility());
    }
}
