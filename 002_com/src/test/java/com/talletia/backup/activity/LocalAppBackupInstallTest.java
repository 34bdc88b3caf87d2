package com.talletia.backup.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** Job 3: an installed app is backed up to the card from New backup. */
@RunWith(RobolectricTestRunner.class)
public class LocalAppBackupInstallTest {

    @Test
    public void appIsBackedUpToTheCard() throws Exception {
        LocalDataBackupRestoreTest.mountCard();
        File apk = FindAppsAndFriendsTest.install("com.example.notes");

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
