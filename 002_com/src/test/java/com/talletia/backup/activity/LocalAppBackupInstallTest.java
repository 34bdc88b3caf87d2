package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.talletia.backup.Screens;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: an installed app is backed up to the card from New backup, and installed back from My data. */
@RunWith(RobolectricTestRunner.class)
public class LocalAppBackupInstallTest {

    @Test
    public void appIsBackedUpToTheCard() throws Exception {
        LocalDataBackupRestoreTest.mountCard();
        File apk = FindAppsAndFriendsTest.install("com.example.notes");

        LauncherActivity home = Screens.home();
        LocalBackupAppListActivity backup = (LocalBackupAppListActivity) Screens.start(
                LocalDataBackupRestoreTest.tapGrid(home, R.id.newBackupLayout, 1));
        ListView rows = (ListView) backup.findViewById(R.id.localAppListView);
        assertTrue(Screens.await(() -> rows.getAdapter() != null, 5000));
        backup.findViewById(R.id.startButton).performClick();
        File saved = new File(PathInfo.getAppFullPath(), "com.example.notes.apk");
        assertTrue(Screens.await(saved::isFile, 5000));
        assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath())));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.notes");
        LocalBackupAppListActivity restore = (LocalBackupAppListActivity) Screens.start(
                LocalDataBackupRestoreTest.tapGrid(home, R.id.mydataLayout, 1));
        ListView backedUp = (ListView) restore.findViewById(R.id.localAppListView);
        assertTrue(Screens.await(() -> backedUp.getAdapter() != null && backedUp.getAdapter().getCount() == 1, 5000));
        backedUp.performItemClick(null, 0, 0);
        restore.findViewById(R.id.startButton).performClick();
        Intent installer = Screens.nextStarted(restore, 5000);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(saved), installer.getData());
    }
}
