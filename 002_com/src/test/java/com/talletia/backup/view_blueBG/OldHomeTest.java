package com.talletia.backup.view_blueBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.ListView;

import com.talletia.backup.Screens;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.view.ListElementInterface;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.OneKeyBackupSettings;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import stubs.providers.TableProvider;

/** Job 1 of the older screens: the older home's one-key local backup, its restore and the one-key settings. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "card",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ApplicationConfig.getInstance().setExtCardName(card.getPath());
        setDebug(true);
        for (String a : new String[] {"com.android.contacts", "sms", "mms", "mms-sms", "call_log",
                "com.android.calendar", "browser"}) {
            Robolectric.setupContentProvider(TableProvider.class, a);
        }
    }

    @After
    public void tearDown() throws Exception {
        setDebug(false);
    }

    /** The one-key tile and entries show only under the config's isDebug switch. */
    private static void setDebug(boolean on) throws Exception {
        Field f = ApplicationConfig.class.getDeclaredField("isDebug");
        f.setAccessible(true);
        f.set(ApplicationConfig.getInstance(), on);
    }

    @Test
    public void oneKeyBackupOfTheCallLogAndItsRestore() throws Exception {
        ContentValues call = new ContentValues();
        call.put("number", "5550101");
        call.put("date", 1600000001000L);
        call.put("duration", 42);
        call.put("type", 1);
        call.put("new", 0);
        context.getContentResolver().insert(Uri.parse("content://call_log/calls"), call);

        ActivityController<LauncherActivity> homeScreen = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity home = homeScreen.get();
        // the settings reached from the home's menu: only the call log goes into one-key backup
        shadowOf(home).clickMenuItem(R.id.settings);
        SettingsActivity settings = (SettingsActivity) Screens.start(shadowOf(home).getNextStartedActivity());
        click(settings.getListView(), CommDefine.SettingsType.LOCAL_ONE_KEY_BACKPU);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("OneKeyBackupType", 0));
        OneKeyBackupSettingsActivity oneKey = (OneKeyBackupSettingsActivity) Screens.start(next);
        ListView rows = oneKey.findViewById(R.id.checkList);
        String calls = context.getString(CommonFunctions.getDataNameRes(DataType.CALLHISTORY));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (!((Map<?, ?>) rows.getAdapter().getItem(i)).get("title").equals(calls)) {
                rows.performItemClick(null, i, 0);
            }
        }
        // the cloud's switches are kept apart from the local ones
        click(settings.getListView(), CommDefine.SettingsType.CLOUD_ONE_KEY_BACKUP);
        next = shadowOf(settings).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("OneKeyBackupType", 0));
        ListView cloudRows = Screens.start(next).findViewById(R.id.checkList);
        for (int i = 0; i < cloudRows.getAdapter().getCount(); i++) {
            if (((Map<?, ?>) cloudRows.getAdapter().getItem(i)).get("title").equals(calls)) {
                cloudRows.performItemClick(null, i, 0);
            }
        }
        assertFalse(OneKeyBackupSettings.isLocalOnekeyBackupOpen(context, calls, 2));
        assertTrue(OneKeyBackupSettings.isLocalOnekeyBackupOpen(context, calls, 1));

        ShadowStatFs.registerStats(PathInfo.getRootSDPath(), 100000, 50000, 50000);
        home.findViewById(R.id.onekeybackup).performClick();
        next = Screens.nextStarted(home, 10000);
        assertEquals(Arrays.asList(DataType.CALLHISTORY.ordinal()), next.getIntegerArrayListExtra("DATA_TYPE"));
        final LocalOneKeyBackupProcessActivity process = (LocalOneKeyBackupProcessActivity) Screens.start(next);
        assertTrue(Screens.await(() -> process.bFinsh, 10000));
        assertEquals(1, new File(PathInfo.getDataFullPath()).list().length);
        context.getContentResolver().delete(Uri.parse("content://call_log/calls"), null, null);

        homeScreen.pause().resume();
        home.findViewById(R.id.restoredata).performClick();
        Activity restoreList = Screens.start(shadowOf(home).getNextStartedActivity());
        final ListView sets = restoreList.findViewById(android.R.id.list);
        assertTrue(Screens.await(() -> sets.getAdapter() != null && sets.getAdapter().getCount() == 1, 5000));
        sets.performItemClick(null, 0, 0);
        RestoreFilesDetail detail = (RestoreFilesDetail) Screens.start(shadowOf(restoreList).getNextStartedActivity());
        shadowOf(detail).clickMenuItem(R.id.menu_restore);
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(Arrays.asList(DataType.CALLHISTORY.ordinal()), next.getIntegerArrayListExtra("AppList"));
        final Process restore = (Process) Screens.start(next);
        assertTrue(Screens.await(() -> restore.bFinsh, 10000));
        Cursor c = context.getContentResolver().query(Uri.parse("content://call_log/calls"), new String[] {"number"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("5550101", c.getString(0));
        c.close();
    }

    private static void click(ListView list, CommDefine.SettingsType type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListElementInterface) list.getAdapter().getItem(i)).getElementType() == type) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(type + " is not listed");
    }
}
