/*
 * Holds the call-log backup and restore tests, along with the setup helpers that the other screen
 * tests reuse: a mounted card, table-backed providers, grid taps on the home screen and the
 * pick-one-type step. setUp registers the providers before putCall inserts into the call_log
 * provider. Each test backs up the call log from New backup, checks what was written, clears the
 * log and restores it from My data. The restore counts as done when the number reads back. The
 * second test sets a numeric key and turns on the checked2 option, so its set ends in .crypt and
 * the restore goes through EnterPassWord and RestoreFilesDetail.
 */
package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.talletia.backup.Screens;
import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.EnterPassWord;
import com.talletia.backup.view_blueBG.RestoreFilesDetail;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import stubs.providers.TableProvider;

/** Job 2: the call log is backed up from the home screen's New backup page and restored from My data, plain and encrypted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalDataBackupRestoreTest.Wallpaper.class)
public class LocalDataBackupRestoreTest {
    /**
     * Served by the TableProvider that providers() registers under the call_log authority.
     */
    private static final Uri CALLS = Uri.parse("content://call_log/calls");
    private ContentResolver resolver;

    /** A phone always shows a wallpaper (the screen sizes it up with the other types); Robolectric's draws none. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            // Each call returns a new 2 by 2 ARGB bitmap, so the screen has a real drawable to
            // measure.
            return new BitmapDrawable(null, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        }
    }

    /** A phone with its storage and card mounted, the card with free space. */
    public static void mountCard() {
        File card = Environment.getExternalStorageDirectory();
        // The directory is created before it is registered as a volume and given StatFs figures.
        card.mkdirs();
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.STORAGE_SERVICE);
        // A removable volume for user 0 in the mounted state, named card.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "card",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs reports 100000 blocks for the card, with 50000 free and 50000 available.
        ShadowStatFs.registerStats(card, 100000, 50000, 50000);
    }

    /** The phone's data providers that the backup screens read. */
    public static void providers() {
        for (String a : new String[] {"com.android.contacts", "sms", "mms", "mms-sms", "call_log",
                "com.android.calendar", "browser"}) {
            // Every authority in the list gets its own TableProvider.
            Robolectric.setupContentProvider(TableProvider.class, a);
        }
    }

    /** Opens a page of the home screen (My data, New backup) and taps an item of its grid. */
    static Intent tapGrid(LauncherActivity home, int page, int item) throws Exception {
        home.findViewById(page).performClick();
        // Both pages use the grid id mydataGridView, so the same lookup serves My data and New
        // backup.
        GridView grid = (GridView) home.findViewById(R.id.mydataGridView);
        grid.measure(0, 0);
        // Without measuring and laying out, the grid has no child views, so getChildAt(item) would
        // return null.
        grid.layout(0, 0, 1000, 1000);
        // The position and the id are both item, so item 0 taps the first cell.
        grid.performItemClick(grid.getChildAt(item), item, item);
        // The page button is tapped again after the grid tap. The returned intent is whichever
        // screen the home screen started next, waited for up to 2000 ms.
        home.findViewById(page).performClick();
        return Screens.nextStarted(home, 2000);
    }

    @Before
    public void setUp() {
        // The providers have to exist before putCall inserts; mountCard readies the card for the
        // backup.
        providers();
        mountCard();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        putCall();
    }

    /** One call in the phone's call log, the data of the screen tests. */
    public static void putCall() {
        ContentValues v = new ContentValues();
        v.put("number", "5550101");
        v.put("date", 1600000001000L);
        v.put("duration", 42);
        v.put("type", 1);
        v.put("new", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CALLS, v);
    }

    /**
     * Joins the number column of every row with no separator. One call gives "5550101", an empty
     * log gives "", and two rows would run together into one string.
     */
    private String numbers() {
        StringBuilder out = new StringBuilder();
        Cursor c = resolver.query(CALLS, new String[] {"number"}, null, null, null);
        while (c.moveToNext()) {
            out.append(c.getString(0));
        }
        c.close();
        return out.toString();
    }

    static void select(DataDetailActivity screen, DataType type) throws Exception {
        // The type items can be toggled only after dataView becomes visible, which is waited for
        // up to 5000 ms.
        assertTrue(Screens.await(() -> screen.findViewById(R.id.dataView).getVisibility() == View.VISIBLE, 5000));
        for (Data d : screen.dataList) {
            // A circle is clicked when the checked state differs from whether the item is the
            // wanted type. A wanted unchecked item is clicked on, another checked item is clicked
            // off, and the rest are left alone, so only the wanted type ends up checked.
            if ((d.getDataType() == type) != d.isCheck()) {
                d.getCircle().performClick();
            }
        }
        // operateCircle starts the backup or the restore with that one type checked.
        screen.operateCircle.performClick();
    }

    @Test
    public void callLogIsBackedUpAndRestored() throws Exception {
        LauncherActivity home = Screens.home();
        DataDetailBackupActivity backup = (DataDetailBackupActivity) Screens.start(tapGrid(home, R.id.newBackupLayout, 0));
        select(backup, DataType.CALLHISTORY);
        String done = backup.getString(R.string.DataDetailsMessagePath);
        // The backup is done when positionText starts with the DataDetailsMessagePath text, waited
        // for up to 10000 ms.
        assertTrue(Screens.await(() -> backup.positionText.getText().toString().startsWith(done), 10000));
        File[] sets = new File(PathInfo.getDataFullPath()).listFiles();
        assertEquals(1, sets.length);
        // Exactly one set directory is written, and it holds CallHistory/CallHistory.db.
        assertTrue(new File(sets[0], "CallHistory/CallHistory.db").isFile());
        // The log is emptied so that only a successful restore can bring the number back.
        resolver.delete(CALLS, null, null);

        LocalBackupDataListActivity list = (LocalBackupDataListActivity) Screens.start(tapGrid(home, R.id.mydataLayout, 0));
        ListView rows = (ListView) list.findViewById(R.id.localDataListView);
        assertTrue(Screens.await(() -> rows.getAdapter() != null, 5000));
        // Row 0 is the only set, the one just written.
        rows.performItemClick(null, 0, 0);
        DataDetailRestoreActivity restore = (DataDetailRestoreActivity) Screens.start(Screens.nextStarted(list, 2000));
        select(restore, DataType.CALLHISTORY);
        // The restore is done when the single deleted call is back in the log.
        assertTrue(Screens.await(() -> numbers().equals("5550101"), 10000));
    }

    @Test
    public void encryptedCallLogIsRestoredThroughThePasswordScreen() throws Exception {
        // A numeric key is needed for the encrypted backup and is entered again on the password
        // dialog.
        LockPreferences.setNumbericLockKey(RuntimeEnvironment.getApplication(), "135790");
        LauncherActivity home = Screens.home();
        DataDetailBackupActivity backup = (DataDetailBackupActivity) Screens.start(tapGrid(home, R.id.newBackupLayout, 0));
        assertTrue(Screens.await(() -> backup.findViewById(R.id.dataView).getVisibility() == View.VISIBLE, 5000));
        // Turning on checked2 before picking the type makes the set name end in .crypt, which the
        // check below expects.
        backup.findViewById(R.id.checked2).performClick();
        select(backup, DataType.CALLHISTORY);
        String done = backup.getString(R.string.BackupFinishTitle);
        // Here the finish is detected by an exact match with BackupFinishTitle, unlike the prefix
        // match of the plain backup.
        assertTrue(Screens.await(() -> backup.positionText.getText().toString().equals(done), 10000));
        assertTrue(new File(PathInfo.getDataFullPath()).list()[0].endsWith(".crypt"));
        resolver.delete(CALLS, null, null);

        LocalBackupDataListActivity list = (LocalBackupDataListActivity) Screens.start(tapGrid(home, R.id.mydataLayout, 0));
        ListView rows = (ListView) list.findViewById(R.id.localDataListView);
        assertTrue(Screens.await(() -> rows.getAdapter() != null, 5000));
        rows.performItemClick(null, 0, 0);
        // An encrypted set opens EnterPassWord instead of going straight to the restore detail.
        Intent ask = Screens.nextStarted(list, 2000);
        assertEquals(EnterPassWord.class.getName(), ask.getComponent().getClassName());
        EnterPassWord password = Screens.start(EnterPassWord.class, ask);
        // The key is typed into the newest dialog and confirmed with the positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("135790");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent detail = Screens.nextStarted(password, 5000);
        assertEquals(RestoreFilesDetail.class.getName(), detail.getComponent().getClassName());
        RestoreFilesDetail types = Screens.start(RestoreFilesDetail.class, detail);
        // The restore menu item starts the process screen, which is then launched by its intent.
        shadowOf(types).clickMenuItem(R.id.menu_restore);
        Intent process = Screens.nextStarted(types, 2000);
        Screens.start(process);
        assertTrue(Screens.await(() -> numbers().equals("5550101"), 10000));
    }
}
