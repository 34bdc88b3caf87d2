/*
 * Makes a local backup of the call log with the root service switched on, deletes the resulting
 * set through the local data list, and checks that the about screen's history still names that set
 * and the call history type. The root service is switched on partway through the test by
 * AutoBackupTest.rootService and switched off in tearDown, so later tests do not inherit it.
 */
package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.Screens;
import com.talletia.backup.activity.settings.AboutActivity;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.AutoBackupTest;
import com.talletia.backup.service.AutoBackup;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.providers.TableProvider;

/** Job 3: a local backup set is deleted from the list of local data; the history lists the backup. */
@RunWith(RobolectricTestRunner.class)
public class DeleteBackupSetTest {

    @After
    public void tearDown() throws Exception {
        AutoBackupTest.rootService(false);
    }

    @Test
    public void deletesTheSetAndTheHistoryListsTheBackup() throws Exception {
        Robolectric.setupContentProvider(TableProvider.class, "call_log");
        final Context context = RuntimeEnvironment.getApplication();
        LocalDataBackupRestoreTest.mountCard();
        LauncherActivity home = Screens.home();
        AutoBackupTest.rootService(true);
        ContentValues row = new ContentValues();
        row.put("number", "5550101");
        row.put("date", "1600000001000");
        context.getContentResolver().insert(Uri.parse("content://call_log/calls"), row);
        // Every default auto-backup item is turned off and only call history turned on, so the set
        // holds just the one call row.
        Map<String, Boolean> items = new AutoBackupSettings().getDefaultAutoBakcupItems();
        for (String k : items.keySet()) items.put(k, false);
        items.put(DataType.CALLHISTORY.toString(), true);
        AutoBackup.getInstance().startAutoBackup(items);
        // With one backup done, the first entry in the data folder is taken as the set. Its name
        // is what the history is later searched for.
        final File set = new File(PathInfo.getDataFullPath()).listFiles()[0];

        final LocalBackupDataListActivity list = (LocalBackupDataListActivity) Screens.start(
                LocalDataBackupRestoreTest.tapGrid(home, R.id.mydataLayout, 0));
        final ListView view = (ListView) list.findViewById(R.id.localDataListView);
        // The list loads in the background; a count of exactly 1 means the one set is shown.
        assertTrue(Screens.await(() -> view.getAdapter() != null && view.getAdapter().getCount() == 1, 10000));
        // Delete mode, then the item's icon, then OK: this order selects the single set and
        // removes it.
        list.findViewById(R.id.localDataTopBarDel).performClick();
        view.getAdapter().getView(0, null, view).findViewById(R.id.localDataListItemMidIcom).performClick();
        list.findViewById(R.id.localDataTopBarOK).performClick();
        final TextView wait = (TextView) list.findViewById(R.id.localDataWaitText);
        // The wait label reading the Empty string marks the end of the delete, after which the
        // set's folder must be gone.
        assertTrue(Screens.await(() -> context.getString(R.string.Empty).equals(wait.getText().toString()), 10000));
        assertFalse(set.exists());

        AboutActivity about = Screens.start(AboutActivity.class, new Intent());
        about.findViewById(R.id.history).performClick();
        Activity history = Screens.start(Screens.nextStarted(about, 1000));
        String texts = Screens.texts(history.getWindow().getDecorView());
        // The history entry joins the backup-data label and the set's folder name with one space.
        assertTrue(texts, texts.contains(context.getString(R.string.Log_backupData) + " " + set.getName()));
        assertTrue(texts, texts.contains(context.getString(R.string.Sel_CallHistory)));
    }
}
