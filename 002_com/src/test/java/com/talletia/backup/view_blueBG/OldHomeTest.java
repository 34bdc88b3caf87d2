/*
 * Walks the older screens end to end against stub content providers and the card: one-key backup
 * set up from settings and restored from the home, a one-key run whose data folder cannot be made,
 * the one-key tile with nothing chosen, clearing space, and selective contacts backup. Tests start
 * screens through the Screens helpers, click rows and buttons, take the next started intent from
 * the launching screen's shadow, and wait on flags such as bFinsh for background runs. setUp
 * registers one table provider per authority and turns the config's debug switch on; tearDown
 * turns it off again. click finds settings rows by element type, while put and saved write
 * contacts rows and read back a saved set's vCard file.
 */
package com.talletia.backup.view_blueBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talletia.backup.Screens;
import com.talletia.backup.activity.LocalDataBackupRestoreTest;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.view.ListElementInterface;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.data.OneKeyBackupSettings;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.engine.backup.BackupEngine;
import com.talletia.backup.mmi.R;
import com.talletia.backup.reporter.ProgressReporter;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.providers.TableProvider;

/**
 * Jobs 1, 2 and 5 of the older screens: the older home's one-key local backup, its restore and the
 * one-key settings; selective contacts backup; clearing space.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {
    /**
     * Application context, set anew before each test.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        com.talletia.backup.activity.LocalDataBackupRestoreTest.mountCard();
        setDebug(true);
        // Each authority gets its own TableProvider, so content resolver calls for these
        // authorities reach the stub provider.
        for (String a : new String[] {"com.android.contacts", "sms", "mms", "mms-sms", "call_log",
                "com.android.calendar", "browser"}) {
            Robolectric.setupContentProvider(TableProvider.class, a);
        }
    }

    @After
    public void tearDown() throws Exception {
        // The flag sits on the ApplicationConfig singleton, which can outlive a test, so it is
        // reset for later tests.
        setDebug(false);
    }

    /** The one-key tile and entries show only under the config's isDebug switch. */
    private static void setDebug(boolean on) throws Exception {
        // Renaming the field makes getDeclaredField throw NoSuchFieldException, so every test
        // would fail in setUp.
        Field f = ApplicationConfig.class.getDeclaredField("isDebug");
        f.setAccessible(true);
        f.set(ApplicationConfig.getInstance(), on);
    }

    @Test
    public void oneKeyBackupOfTheCallLogAndItsRestore() throws Exception {
        // One call goes into the call log so the backup has something to save and the restore
        // something to bring back.
        LocalDataBackupRestoreTest.putCall();

        ActivityController<LauncherActivity> homeScreen = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity home = homeScreen.get();
        // the settings reached from the home's menu: only the call log goes into one-key backup
        shadowOf(home).clickMenuItem(R.id.settings);
        SettingsActivity settings = (SettingsActivity) Screens.start(shadowOf(home).getNextStartedActivity());
        // The local entry must pass 1 as OneKeyBackupType and the cloud entry 2;
        // OneKeyBackupSettings keys its switches by that number.
        click(settings.getListView(), CommDefine.SettingsType.LOCAL_ONE_KEY_BACKPU);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("OneKeyBackupType", 0));
        OneKeyBackupSettingsActivity oneKey = (OneKeyBackupSettingsActivity) Screens.start(next);
        ListView rows = oneKey.findViewById(R.id.checkList);
        String calls = context.getString(CommonFunctions.getDataNameRes(DataType.CALLHISTORY));
        // Each item click toggles a row's switch; clicking every row but the call log turns the
        // others off, as the DATA_TYPE check below expects, which holds only if they all start on.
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
        // Only the call log row is clicked here, turning its cloud switch off while its local one
        // stays on.
        for (int i = 0; i < cloudRows.getAdapter().getCount(); i++) {
            if (((Map<?, ?>) cloudRows.getAdapter().getItem(i)).get("title").equals(calls)) {
                cloudRows.performItemClick(null, i, 0);
            }
        }
        // The last argument picks the switch set: 2 is the cloud's, now off, and 1 the local one,
        // still on.
        assertFalse(OneKeyBackupSettings.isLocalOnekeyBackupOpen(context, calls, 2));
        assertTrue(OneKeyBackupSettings.isLocalOnekeyBackupOpen(context, calls, 1));

        home.findViewById(R.id.onekeybackup).performClick();
        // Polls up to 10 seconds for the tile's launch rather than reading it at once as
        // elsewhere.
        next = Screens.nextStarted(home, 10000);
        assertEquals(Arrays.asList(DataType.CALLHISTORY.ordinal()), next.getIntegerArrayListExtra("DATA_TYPE"));
        final LocalOneKeyBackupProcessActivity process = (LocalOneKeyBackupProcessActivity) Screens.start(next);
        // bFinsh turns true once the backup run ends; the wait fails after 10 seconds.
        assertTrue(Screens.await(() -> process.bFinsh, 10000));
        // The data folder then holds exactly one entry, the new set.
        assertEquals(1, new File(PathInfo.getDataFullPath()).list().length);
        // Emptying the call log means the row read back at the end can only come from the restore.
        context.getContentResolver().delete(Uri.parse("content://call_log/calls"), null, null);

        homeScreen.pause().resume();
        home.findViewById(R.id.restoredata).performClick();
        Activity restoreList = Screens.start(shadowOf(home).getNextStartedActivity());
        final ListView sets = restoreList.findViewById(android.R.id.list);
        // The list fills in the background, so its adapter may still be null at first.
        assertTrue(Screens.await(() -> sets.getAdapter() != null && sets.getAdapter().getCount() == 1, 5000));
        sets.performItemClick(null, 0, 0);
        RestoreFilesDetail detail = (RestoreFilesDetail) Screens.start(shadowOf(restoreList).getNextStartedActivity());
        shadowOf(detail).clickMenuItem(R.id.menu_restore);
        next = shadowOf(detail).getNextStartedActivity();
        // The restore is asked for the call log alone, as an AppList of ordinals.
        assertEquals(Arrays.asList(DataType.CALLHISTORY.ordinal()), next.getIntegerArrayListExtra("AppList"));
        final Process restore = (Process) Screens.start(next);
        assertTrue(Screens.await(() -> restore.bFinsh, 10000));
        Cursor c = context.getContentResolver().query(Uri.parse("content://call_log/calls"), new String[] {"number"}, null, null, null);
        // moveToFirst is false on an empty table, so this alone proves the restore wrote a row.
        assertTrue(c.moveToFirst());
        assertEquals("5550101", c.getString(0));
        c.close();
    }

    /** A one-key backup of the apps alone still ends when the card will not take its data folder. */
    @Test
    public void oneKeyBackupOfAppsEndsWhenTheDataFolderCannotBeMade() throws Exception {
        // The APK is copied from the test's resources into the cache so the package's source paths
        // name a real file.
        File apk = new File(context.getCacheDir(), "notes.apk");
        Files.copy(getClass().getResourceAsStream("notes.apk"), apk.toPath());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = apk.getPath();
        app.applicationInfo.publicSourceDir = apk.getPath();
        // Registers the package with the shadow package manager so the apps backup can find it.
        shadowOf(context.getPackageManager()).installPackage(app);
        // a file where the data folder goes on this card, so the folder cannot be made
        ApplicationConfig.getInstance().setExtCardName(LauncherActivity.getSDExtCardName(context));
        File data = new File(PathInfo.getDataFullPath());
        data.getParentFile().mkdirs();
        // createNewFile returns false if something is already there, so the assert also proves the
        // path was free.
        assertTrue(data.createNewFile());
        try {
            Intent intent = new Intent(context, LocalOneKeyBackupProcessActivity.class).putIntegerArrayListExtra(
                    "DATA_TYPE", new ArrayList<Integer>(Arrays.asList(DataType.APPS.ordinal())));
            final LocalOneKeyBackupProcessActivity process = Screens.start(LocalOneKeyBackupProcessActivity.class, intent);
            // The only check is that bFinsh still turns true: the run must end rather than hang.
            assertTrue(Screens.await(() -> process.bFinsh, 10000));
        } finally {
            // Removing the blocking file lets later tests make the data folder.
            data.delete();
        }
    }

    /** With every one-key switch off, the one-key tile opens the local one-key settings instead of a backup. */
    @Test
    public void oneKeyBackupWithNothingChosenOpensItsSettings() throws Exception {
        // The apps switch has its own label, apart from the data types, so it is turned off
        // outside the loop.
        OneKeyBackupSettings.setLocalOnekeyBackupOpen(context, 1, context.getString(R.string.apps_item), false);
        for (DataType type : DataTypeList.getDataTypeList()) {
            OneKeyBackupSettings.setLocalOnekeyBackupOpen(context, 1,
                    context.getString(CommonFunctions.getDataNameRes(type)), false);
        }
        LauncherActivity home = Screens.start(LauncherActivity.class, null);
        home.findViewById(R.id.onekeybackup).performClick();
        // No backup starts; the tile's next launch is the settings screen with type 1, the local
        // one.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OneKeyBackupSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("OneKeyBackupType", 0));
    }

    /** Job 5: clearing space deletes the chosen local backups and app backups. */
    @Test
    public void clearingSpaceDeletesTheChosenBackups() throws Exception {
        Screens.start(LauncherActivity.class, null);
        LocalDataBackupRestoreTest.putCall();
        for (String set : new String[] {"20260101120000", "20260202120000"}) {
            // Each set is backed up straight through BackupEngine into its own folder under the
            // data path, with no screen involved; two sets give the clear list two rows.
            BackupParameter p = new BackupParameter(DataType.CALLHISTORY, null);
            String path = PathInfo.getDataFullPath() + set + "/";
            p.setPath(path);
            new BackupEngine(context, new ProgressReporter(new Handler(Looper.getMainLooper())), path)
                    .startBackup(Arrays.asList(p));
        }
        // Two APKs in the apps folder give the second tab its two rows.
        File apps = new File(PathInfo.getAppFullPath());
        apps.mkdirs();
        for (String apk : new String[] {"notes.apk", "clock.apk"}) {
            Files.copy(getClass().getResourceAsStream(apk), new File(apps, apk).toPath());
        }

        ClearSpaceActivity space = Screens.start(ClearSpaceActivity.class, null);
        click(space.getListView(), CommDefine.SettingsType.CLEAR_STORAGE_LOCAL);
        final ClearDataActivity clear = (ClearDataActivity) Screens.start(shadowOf(space).getNextStartedActivity());
        final ViewGroup pages = clear.findViewById(R.id.vPages);
        // The pager holds two pages, sets first and apps second, and is filled in the background,
        // hence the wait.
        assertTrue(Screens.await(() -> pages.getChildCount() == 2, 5000));
        final ListView sets = pages.getChildAt(0).findViewById(android.R.id.list);
        assertTrue(Screens.await(() -> sets.getAdapter() != null && sets.getAdapter().getCount() == 2, 5000));
        // A row's title is the set's folder name, as the exists check below relies on.
        String chosen = (String) ((Map<?, ?>) sets.getAdapter().getItem(0)).get("title");
        sets.performItemClick(null, 0, 0);
        clear.findViewById(R.id.deleteButton).performClick();
        // Deletion runs only after the confirm button of the dialog the delete button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        final File data = new File(PathInfo.getDataFullPath());
        // One set remains: two made, one chosen and deleted.
        assertTrue(Screens.await(() -> data.list().length == 1, 5000));
        assertFalse(new File(data, chosen).exists());

        // the app tab lists both backed-up apps checked; the clock is unchosen, the notes app deleted
        final View appTab = pages.getChildAt(1);
        final ListView appRows = appTab.findViewById(android.R.id.list);
        assertTrue(Screens.await(() -> appRows.getAdapter() != null && appRows.getAdapter().getCount() == 2, 5000));
        for (int i = 0; i < 2; i++) {
            // Rows are matched by apkDir's ending rather than by position; clicking the clock row
            // unchecks it.
            if (((Map<?, ?>) appRows.getAdapter().getItem(i)).get("apkDir").toString().endsWith("clock.apk")) {
                appRows.performItemClick(null, i, 0);
            }
        }
        appTab.findViewById(R.id.deleteButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // The delete runs in the background, so the notes APK's removal is awaited; the clock APK
        // must survive it.
        assertTrue(Screens.await(() -> !new File(apps, "notes.apk").exists(), 5000));
        assertTrue(new File(apps, "clock.apk").exists());
    }

    /** Job 2: the chosen contacts, the chosen group's members, or one contact go to a backup set of their own. */
    @Test
    public void chosenContactsAreBackedUp() throws Exception {
        // Raw contacts 1 and 2 each get a name row and a phone row; the phone is "555010" plus the
        // index, so the second contact's number ends in 1.
        String[] names = {"Alice Able", "Bob Baker"};
        for (int i = 0; i < names.length; i++) {
            put("raw_contacts", "contact_id", i + 1, "display_name", names[i], "sort_key", names[i]);
            put("data", "raw_contact_id", i + 1, "contact_id", i + 1, "display_name", names[i],
                    "mimetype", "vnd.android.cursor.item/name", "data1", names[i]);
            put("data", "raw_contact_id", i + 1, "contact_id", i + 1, "mimetype",
                    "vnd.android.cursor.item/phone_v2", "data1", "555010" + i, "data2", 2, "mimetype_id", 5);
        }
        // The membership's data1 of 1 names this group's row, putting only the second contact in
        // the group.
        put("groups", "title", "Family", "deleted", 0, "account_name", "phone", "account_type", "local");
        put("data", "raw_contact_id", 2, "contact_id", 2, "mimetype", "vnd.android.cursor.item/group_membership",
                "data1", 1);

        LauncherActivity home = Screens.start(LauncherActivity.class, null);
        // The first row chosen must give a set with the first contact's FN line and none of the
        // other's; the group list's first row must give only the group member.
        String chosen = backUpFirstRow(CommDefine.SettingsType.SELECT_CONTACTS_BACKUP, "friends");
        assertTrue(chosen, chosen.contains("FN:Alice Able") && !chosen.contains("Bob"));
        String family = backUpFirstRow(CommDefine.SettingsType.SELECT_GROUPS_BACKUP, "family");
        assertTrue(family, family.contains("FN:Bob Baker") && !family.contains("Alice"));

        // the older home's contacts tile: one contact's data, found by the contact's numbers
        home.findViewById(R.id.backupcontact).performClick();
        final ListActivity list = (ListActivity) Screens.start(shadowOf(home).getNextStartedActivity());
        assertTrue(Screens.await(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2, 5000));
        // Position 1 is the second contact, so NUMBER must carry its one number, "555010" plus 1.
        list.getListView().performItemClick(null, 1, 0);
        Activity edit = Screens.start(shadowOf(list).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.InputName)).setText("bob");
        edit.findViewById(R.id.BackupButton).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(Arrays.asList("5550101"), next.getStringArrayListExtra("NUMBER"));
        assertTrue(saved(next, "bob").contains("FN:Bob Baker"));
    }

    /** Chooses the first row of the list that the settings' entry opens and backs it up as the set NAME. */
    private String backUpFirstRow(CommDefine.SettingsType entry, String name) throws Exception {
        SettingsActivity settings = Screens.start(SettingsActivity.class, null);
        click(settings.getListView(), entry);
        final ListActivity select = (ListActivity) Screens.start(shadowOf(settings).getNextStartedActivity());
        assertTrue(Screens.await(() -> select.getListAdapter() != null && select.getListAdapter().getCount() > 0, 5000));
        // getChildAt(0) returns null until the list has laid out its rows; the wait above only
        // ensures the adapter has one.
        select.getListView().getChildAt(0).findViewById(R.id.checkBox).performClick();
        // The options menu is built by hand, prepare after create as the framework orders them, so
        // the next item exists; its action view takes the click rather than onOptionsItemSelected.
        Menu menu = new RoboMenu(select);
        select.onCreateOptionsMenu(menu);
        select.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.next).getActionView().performClick();
        Activity info = Screens.start(shadowOf(select).getNextStartedActivity());
        ((EditText) info.findViewById(R.id.InputName)).setText(name);
        info.findViewById(R.id.BackupButton).performClick();
        // The backup screen launched by the info screen's button is run to its end by saved.
        return saved(shadowOf(info).getNextStartedActivity(), name);
    }

    /** Runs the backup that the intent asks for and returns the contacts it saved in the set NAME. */
    private static String saved(Intent process, String name) throws Exception {
        final Process backup = (Process) Screens.start(process);
        assertTrue(Screens.await(() -> backup.bFinsh, 10000));
        // A saved set keeps its contacts at NAME/Contact/contact.vcf under the data path, read
        // back as UTF-8.
        File cards = new File(PathInfo.getDataFullPath(), name + "/Contact/contact.vcf");
        return new String(Files.readAllBytes(cards.toPath()), "UTF-8");
    }

    private void put(String table, Object... kv) {
        ContentValues v = new ContentValues();
        // Arguments alternate key and value: Integer values are put as ints and any other value is
        // cast to String, so another type throws ClassCastException and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer) {
                v.put((String) kv[i], (Integer) kv[i + 1]);
            } else {
                v.put((String) kv[i], (String) kv[i + 1]);
            }
        }
        // The table name is appended to the contacts authority's URI, which the stub provider from
        // setUp serves.
        context.getContentResolver().insert(Uri.parse("content://com.android.contacts/" + table), v);
    }

    private static void click(ListView list, CommDefine.SettingsType type) {
        // Rows are found by element type rather than position; every item must implement
        // ListElementInterface or the cast throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListElementInterface) list.getAdapter().getItem(i)).getElementType() == type) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Reached only when no row has the type, and the message names it.
        throw new AssertionError(type + " is not listed");
    }
}
