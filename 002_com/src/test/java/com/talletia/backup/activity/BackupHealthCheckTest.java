/*
 * Measures the home screen ring's score around a health check. A call-log backup from the home
 * screen sets the baseline score. The test then installs an app, adds a call and a contact, and
 * waits for the change service's contact bit. The ring must then drop by exactly 24. Tapping the
 * ring opens the detection details, which must list all three changes. Repair-all must back each
 * one up and empty both repair lists, and the ring must return to the baseline.
 */
package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import com.talletia.backup.Screens;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.detections.DetectionsMgr;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.ActionService;
import com.talletia.backup.view.CircleRotationAnimation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 4: the backup health check finds the call log, a contact and an app changed since the last backup and backs them up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalDataBackupRestoreTest.Wallpaper.class)
public class BackupHealthCheckTest {

    /** The score that the home screen's ring settles on. */
    private static int score(LauncherActivity launcher) throws Exception {
        final CircleRotationAnimation ring = (CircleRotationAnimation) launcher.findViewById(R.id.circleRotationAnation);
        // The ring turns on the screen's clock, which moves on as the test waits.
        assertTrue(Screens.await(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so the animation advances
            // without real waiting. The 10 s limit counts wall time, not looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ring.getAnimationState().equals(CircleRotationAnimation.ANIMATION_STATE.STATE_IDLE);
        }, 10000));
        // The progress is read only after the ring reports STATE_IDLE, so a value from the middle
        // of the animation is never taken as the score.
        return ring.getProgress();
    }

    @Test
    public void theRingFindsChangedDataAndRepairAllBacksItUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The content providers, a mounted card and one call-log entry are all set up before any
        // screen starts, so the first backup has a call log to save.
        LocalDataBackupRestoreTest.providers();
        LocalDataBackupRestoreTest.mountCard();
        LocalDataBackupRestoreTest.putCall();
        Screens.restoreAppService();
        LauncherActivity home = Screens.home();
        // Grid item 0 of the new-backup layout opens the detailed backup screen. Selecting
        // CALLHISTORY starts a call-log backup, which counts as finished once the position text
        // begins with the path message.
        DataDetailBackupActivity backup = (DataDetailBackupActivity) Screens.start(
                LocalDataBackupRestoreTest.tapGrid(home, R.id.newBackupLayout, 0));
        LocalDataBackupRestoreTest.select(backup, DataType.CALLHISTORY);
        String done = backup.getString(R.string.DataDetailsMessagePath);
        assertTrue(Screens.await(() -> backup.positionText.getText().toString().startsWith(done), 10000));
        // A fresh home screen after the backup gives the baseline score that the final check
        // compares against.
        int backedUp = score(Screens.start(LauncherActivity.class, new Intent()));

        FindAppsAndFriendsTest.install("com.example.notes");
        LocalDataBackupRestoreTest.putCall();
        // the user adds a contact
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues())));
        name.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        name.put("data1", "Ann Lee");
        app.getContentResolver().insert(Data.CONTENT_URI, name);
        // The change service keeps one bit per DataType ordinal. The new contact counts as seen
        // once the PHONEBOOK bit is set; for example, ordinal 3 would test mask 1 << 3 = 8.
        assertTrue(Screens.await(() -> (ActionService.getInstance().getInitBits() & (1 << DataType.PHONEBOOK.ordinal())) != 0, 5000));
        // the change flags' folder is the app's own
        assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(app.getFilesDir().getParentFile(), "service").toPath())));
        // A new home screen is started, so the ring computes its score again from the current
        // change flags.
        LauncherActivity launcher = Screens.start(LauncherActivity.class, new Intent());
        int changed = score(launcher);
        // the call log and the app cost 2 each, the contacts 20
        assertEquals(backedUp - 24, changed);
        // Tapping the settled ring must start DetectionDetailActivity; nextStarted waits up to 1 s
        // for it.
        launcher.findViewById(R.id.circleRotationAnation).performClick();
        Intent next = Screens.nextStarted(launcher, 1000);
        assertEquals(DetectionDetailActivity.class.getName(), next.getComponent().getClassName());
        DetectionDetailActivity details = Screens.start(DetectionDetailActivity.class, next);
        ListView list = (ListView) details.findViewById(R.id.detection_detail_list);
        StringBuilder rows = new StringBuilder();
        // Each row's view is built straight from the adapter, so rows that were never laid out on
        // screen are read as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(Screens.texts(list.getAdapter().getView(i, null, list)));
        String texts = rows.toString();
        assertTrue(texts, texts.contains(app.getString(R.string.Sel_CallHistory)));
        assertTrue(texts, texts.contains(app.getString(R.string.Sel_Contacts)));
        assertTrue(texts, texts.contains("com.example.notes"));

        details.findViewById(R.id.detection_detail_repaire_all).performClick();
        // Repair-all must write the call log into the folder named by repairePath and the app as
        // an apk under the app path. Each check polls on its own for up to 10 s.
        assertTrue(Screens.await(() -> details.repairePath != null && new File(details.repairePath, "CallHistory").exists(), 10000));
        assertTrue(Screens.await(() -> new File(PathInfo.getAppFullPath(), "com.example.notes.apk").exists(), 10000));
        // The repair must also empty both repair lists. Only then does the final score match the
        // baseline.
        assertTrue(Screens.await(() -> DetectionsMgr.getInstance().getNeedRepaireDataDetections().isEmpty()
                && DetectionsMgr.getInstance().getNeedRepaireAppDetections().isEmpty(), 5000));
        assertEquals(backedUp, score(Screens.start(LauncherActivity.class, new Intent())));
    }
}
