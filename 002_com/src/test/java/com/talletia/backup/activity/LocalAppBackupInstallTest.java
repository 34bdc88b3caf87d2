/*
 * Checks the app backup round trip from the home screen. Two fake packages are installed and the
 * app list is opened through New backup, where Start copies each APK to the card; each copy is
 * compared byte for byte and its package is then removed. The same list class is opened again
 * through My data, both rows are picked and Start offers each copy to the installer. Every offer
 * is answered with a package-added broadcast and a pause and resume. The run ends with the set of
 * offered URIs equal to the saved ones, a return to the launcher and one restore log entry.
 */
package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.talletia.backup.Screens;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 3: installed apps are backed up to the card from New backup, and installed back from My data. */
@RunWith(RobolectricTestRunner.class)
public class LocalAppBackupInstallTest {

    @Test
    public void appsAreBackedUpToTheCardAndInstalledBack() throws Exception {
        // The card is mounted first so the backup screen finds a mounted card with free space to
        // copy into.
        LocalDataBackupRestoreTest.mountCard();
        // packages[i] and apks[i] must stay paired by index, because both loops below read them by
        // the same i.
        String[] packages = {"com.example.notes", "com.example.clock"};
        File[] apks = {FindAppsAndFriendsTest.install(packages[0], "notes.apk"),
                FindAppsAndFriendsTest.install(packages[1], "clock.apk")};

        LauncherActivity home = Screens.home();
        // Item 1 of the New backup grid opens the app backup list; tapGrid returns the started
        // intent and Screens.start launches it.
        LocalBackupAppListActivity backup = (LocalBackupAppListActivity) Screens.start(
                LocalDataBackupRestoreTest.tapGrid(home, R.id.newBackupLayout, 1));
        ListView rows = (ListView) backup.findViewById(R.id.localAppListView);
        // Start is pressed only once the list has an adapter, waiting at most 5000 ms.
        assertTrue(Screens.await(() -> rows.getAdapter() != null, 5000));
        backup.findViewById(R.id.startButton).performClick();
        // Sets are used so that the check at the end does not depend on the order in which the
        // installer is offered the copies.
        Set<Uri> saved = new HashSet<Uri>();
        for (int i = 0; i < 2; i++) {
            File copy = new File(PathInfo.getAppFullPath(), packages[i] + ".apk");
            assertTrue(Screens.await(copy::isFile, 5000));
            // The copy is named after the package, not the source file, so notes.apk is expected
            // back as com.example.notes.apk with the same bytes.
            assertTrue(Arrays.equals(Files.readAllBytes(apks[i].toPath()), Files.readAllBytes(copy.toPath())));
            saved.add(Uri.fromFile(copy));
            // Each app is uninstalled after its copy is checked, so the restore pass runs on a
            // phone without it.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(packages[i]);
        }

        // buildActivity is used instead of Screens.start so the controller is kept and the screen
        // can be paused and resumed after each install.
        ActivityController<LocalBackupAppListActivity> screen = Robolectric.buildActivity(LocalBackupAppListActivity.class,
                LocalDataBackupRestoreTest.tapGrid(home, R.id.mydataLayout, 1)).setup().visible();
        LocalBackupAppListActivity restore = screen.get();
        ListView backedUp = (ListView) restore.findViewById(R.id.localAppListView);
        // A count of 2 shows that both saved APKs are listed.
        assertTrue(Screens.await(() -> backedUp.getAdapter() != null && backedUp.getAdapter().getCount() == 2, 5000));
        backedUp.performItemClick(null, 0, 0);
        backedUp.performItemClick(null, 1, 1);
        restore.findViewById(R.id.startButton).performClick();
        Set<Uri> offered = new HashSet<Uri>();
        for (int i = 0; i < 2; i++) {
            // Each installer launch is a VIEW intent whose data is the URI of one saved copy.
            Intent installer = Screens.nextStarted(restore, 5000);
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            offered.add(installer.getData());
            // the installer installs the app, the phone announces it, and the screen comes back (the host
            // registers the manifest's receivers without their filter's package: data, so the announcement
            // goes without the package)
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
            // Idling the main looper delivers the broadcast to the app's receivers before the
            // screen resumes.
            shadowOf(Looper.getMainLooper()).idle();
            // The next pass then waits up to 5000 ms for the next installer intent after this
            // resume.
            screen.pause().resume();
        }
        assertEquals(saved, offered);
        // Once both apps are offered, the next started screen is the launcher.
        assertEquals(LauncherActivity.class.getName(), Screens.nextStarted(restore, 5000).getComponent().getClassName());
        List<String> history = new ArrayList<String>();
        // Only entries of type PROCESS_RESTORE_APP are kept, so other log entries do not affect
        // the count.
        for (LogEntry entry : LogFile.getInstance().getLogListFromDB()) {
            if (entry.getProcess_type() == LogEntry.PROCESS_RESTORE_APP) {
                history.add(entry.getDetail());
            }
        }
        String ok = "Notes " + restore.getString(R.string.BackResSuccess); // both test APKs are labelled Notes
        // Both results share one log entry, joined by a newline, so the list holds exactly one
        // string.
        assertEquals(Arrays.asList(ok + "\n" + ok), history);
    }
}
