package com.talletia.backup.view_blueBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talletia.backup.composer.DataType;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitBackupActivityTest {

    @Before
    public void insertCard() throws Exception {
        com.talletia.backup.activity.LocalDataBackupRestoreTest.mountCard();
    }

    private InitBackupActivity start(String action, String startType) {
        Intent intent = new Intent(action);
        intent.putExtra(InitBackupActivity.ZTE_BACKUP_START_TYPE, startType);
        return Robolectric.buildActivity(InitBackupActivity.class, intent).setup().get();
    }

    private Intent next(String action, String startType) {
        return shadowOf(start(action, startType)).getNextStartedActivity();
    }

    @Test
    public void otherAppsBackUpToTheCardAndRestoreFromIt() {
        Intent contacts = next("com.talletia.backup.action.startApk", InitBackupActivity.BACKUP_CONTACTS2SD);
        assertEquals(Process.class.getName(), contacts.getComponent().getClassName());
        assertEquals(Arrays.asList(DataType.PHONEBOOK.ordinal()), contacts.getIntegerArrayListExtra("AppList"));
        assertEquals(1, contacts.getIntExtra("ProcessType", 0));

        Intent messages = next("com.talletia.backup.action.backupApk", InitBackupActivity.BACKUP_MESSAGES_SD);
        assertEquals(Arrays.asList(DataType.SMS.ordinal(), DataType.MMS.ordinal()),
                messages.getIntegerArrayListExtra("AppList"));

        Intent browser = next("com.talletia.backup.action.privacy", InitBackupActivity.BACKUP_ZTEBROWSER_SD);
        assertEquals(Arrays.asList(DataType.ZTEBROWSER.ordinal()), browser.getIntegerArrayListExtra("AppList"));

        int[] types = {101, 102, 103};
        String[] restores = {InitBackupActivity.RESTORE_CONTACTS_FROM_SD, InitBackupActivity.RESTORE_MESSAGES_SD,
                InitBackupActivity.RESTORE_ZTEBROWSER_SD};
        for (int i = 0; i < types.length; i++) {
            Intent restore = next("com.talletia.backup.action.startApk", restores[i]);
            assertEquals(DataRestoreListActivity.class.getName(), restore.getComponent().getClassName());
            assertEquals(types[i], restore.getIntExtra("type", 0));
            assertEquals(InitBackupActivity.class.toString(), restore.getStringExtra(InitBackupActivity.START_ACTIITY));
        }
    }

    @Test
    public void anUnknownActionOrTypeOpensNothing() {
        InitBackupActivity wrongAction = start("com.example.OTHER", InitBackupActivity.BACKUP_CONTACTS2SD);
        assertTrue(wrongAction.isFinishing());
        assertNull(shadowOf(wrongAction).getNextStartedActivity());
        InitBackupActivity wrongType = start("com.talletia.backup.action.startApk", "formatCard");
        assertTrue(wrongType.isFinishing());
        assertNull(shadowOf(wrongType).getNextStartedActivity());
    }
}
