/*
 * Drives the backup entry activity with the intents other apps would send, each built from an
 * action and a start-type extra, and checks which screen it then launches and with which extras.
 * Every check goes through start, which runs the activity through Robolectric's setup lifecycle,
 * and next, which takes the intent it started. A second test fills a contacts restore list on the
 * card and checks that loading further vCards keeps the list view and its adapter agreeing on the
 * row count.
 */
package com.talletia.backup.view_blueBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.talletia.backup.Screens;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ApplicationConfig;

import com.talletia.backup.composer.DataType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class InitBackupActivityTest {

    @Before
    public void insertCard() throws Exception {
        // Runs before every test so the card helper's setup is in place before any activity reads
        // its paths.
        com.talletia.backup.activity.LocalDataBackupRestoreTest.mountCard();
    }

    private InitBackupActivity start(String action, String startType) {
        Intent intent = new Intent(action);
        intent.putExtra(InitBackupActivity.ZTE_BACKUP_START_TYPE, startType);
        // setup() takes the activity through create, start and resume, so any launch made there is
        // already recorded on return.
        return Robolectric.buildActivity(InitBackupActivity.class, intent).setup().get();
    }

    private Intent next(String action, String startType) {
        // Gives null when the activity launched nothing; the shadow hands out each started intent
        // only once.
        return shadowOf(start(action, startType)).getNextStartedActivity();
    }

    @Test
    public void otherAppsBackUpToTheCardAndRestoreFromIt() {
        Intent contacts = next("com.talletia.backup.action.startApk", InitBackupActivity.BACKUP_CONTACTS2SD);
        assertEquals(Process.class.getName(), contacts.getComponent().getClassName());
        // AppList carries DataType ordinals, so reordering the enum changes these values; lists
        // compare in order, so messages must give SMS before MMS.
        assertEquals(Arrays.asList(DataType.PHONEBOOK.ordinal()), contacts.getIntegerArrayListExtra("AppList"));
        assertEquals(1, contacts.getIntExtra("ProcessType", 0));

        Intent messages = next("com.talletia.backup.action.backupApk", InitBackupActivity.BACKUP_MESSAGES_SD);
        assertEquals(Arrays.asList(DataType.SMS.ordinal(), DataType.MMS.ordinal()),
                messages.getIntegerArrayListExtra("AppList"));

        Intent browser = next("com.talletia.backup.action.privacy", InitBackupActivity.BACKUP_ZTEBROWSER_SD);
        assertEquals(Arrays.asList(DataType.ZTEBROWSER.ordinal()), browser.getIntegerArrayListExtra("AppList"));

        // Restore types pair by index with the start types below: the contacts restore entry, for
        // example, must open the list with type 101.
        int[] types = {101, 102, 103};
        String[] restores = {InitBackupActivity.RESTORE_CONTACTS_FROM_SD, InitBackupActivity.RESTORE_MESSAGES_SD,
                InitBackupActivity.RESTORE_ZTEBROWSER_SD};
        for (int i = 0; i < types.length; i++) {
            Intent restore = next("com.talletia.backup.action.startApk", restores[i]);
            assertEquals(DataRestoreListActivity.class.getName(), restore.getComponent().getClassName());
            assertEquals(types[i], restore.getIntExtra("type", 0));
            // The extra holds Class.toString(), which is "class " followed by the full name, not
            // getName().
            assertEquals(InitBackupActivity.class.toString(), restore.getStringExtra(InitBackupActivity.START_ACTIITY));
        }
    }

    /** Loading other vCards while the contacts' restore list shows: the list keeps in step with its rows. */
    @Test
    public void otherVcardsJoinTheShownRestoreList() throws Exception {
        // The card name is set first so the data and root paths below resolve onto that card.
        ApplicationConfig.getInstance().setExtCardName(LauncherActivity.getSDExtCardName(RuntimeEnvironment.getApplication()));
        byte[] card = "BEGIN:VCARD\nVERSION:2.1\nN:Able;Ann\nTEL:5550101\nEND:VCARD\n".getBytes("UTF-8");
        // One set laid out as a saved backup: a folder holding Contact/contact.vcf.
        File set = new File(PathInfo.getDataFullPath(), "one/Contact/contact.vcf");
        set.getParentFile().mkdirs();
        Files.write(set.toPath(), card);
        // A loose vCard in the root folder, part of no set; it should appear only after the load
        // below.
        Files.write(new File(PathInfo.getRootPath(), "two.vcf").toPath(), card);
        DataRestoreListActivity screen = Robolectric.buildActivity(DataRestoreListActivity.class,
                new Intent().putExtra("type", 101)).setup().visible().get();
        final ListView rows = screen.getListView();
        // Only the set is listed until other vCards are loaded.
        assertTrue(Screens.await(() -> rows.getCount() == 1, 5000));

        screen.onOptionsItemSelected(new RoboMenuItem(R.string.loadOtherVcardFiles));
        // The refresh task's thread is found by its class-name suffix and joined for up to 5
        // seconds, so its background work has ended before the count check below.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("RefreshRestoreListTask")) {
                t.join(5000);
            }
        }
        // until the screen handles the load's message, the adapter serves the rows the list was told of
        assertEquals(rows.getCount(), rows.getAdapter().getCount());
        // Once the main looper handles the load's message, the loose file joins as a second row.
        assertTrue(Screens.await(() -> rows.getCount() == 2, 5000));
    }

    @Test
    public void anUnknownActionOrTypeOpensNothing() {
        // An action outside the accepted ones finishes the screen without launching anything; an
        // unknown start type does the same.
        InitBackupActivity wrongAction = start("com.example.OTHER", InitBackupActivity.BACKUP_CONTACTS2SD);
        assertTrue(wrongAction.isFinishing());
        assertNull(shadowOf(wrongAction).getNextStartedActivity());
        InitBackupActivity wrongType = start("com.talletia.backup.action.startApk", "formatCard");
        assertTrue(wrongType.isFinishing());
        assertNull(shadowOf(wrongType).getNextStartedActivity());
    }
}
