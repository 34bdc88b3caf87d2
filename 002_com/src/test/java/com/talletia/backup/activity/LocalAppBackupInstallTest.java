package com.talletia.backup.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.talletia.backup.Screens;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: an installed app is backed up to the card from New backup. */
@RunWith(RobolectricTestRunner.class)
public class LocalAppBackupInstallTest {

    @Test
    public void appIsBackedUpToTheCard() throws Exception {
        LocalDataBackupRestoreTest.mountCard();
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "base.apk");
        try (InputStream in = getClass().getResourceAsStream("/notes.apk")) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.versionCode = 2;
        notes.versionName = "2.0";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.sourceDir = apk.getPath();
        notes.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);

        LauncherActivity home = Screens.start(LauncherActivity.class, new Intent());
        LocalBackupAppListActivity backup = (LocalBackupAppListActivity) Screens.start(
                LocalDataBackupRestoreTest.tapGrid(home, R.id.newBackupLayout, 1));
        ListView rows = (ListView) backup.findViewById(R.id.localAppListView);
        assertTrue(Screens.await(() -> rows.getAdapter() != null, 5000));
        backup.findViewById(R.id.startButton).performClick();
        File saved = new File(PathInfo.getAppFullPath(), "com.example.notes.apk");
        assertTrue(Screens.await(saved::isFile, 5000));
        assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath())));
    }
}
