/*
 * Tests the Find page's app backup, app sharing and friend backup screens, each reached from the
 * home screen through SettingsAndInfoTest.find with an item index. install copies a small apk from
 * test resources into the cache and registers it with the shadow package manager, so the screens
 * see an installed package with a real file behind it. The backup checks compare the saved apk
 * byte for byte and require that no data archive was written. The share and friend checks read the
 * intents the screens start.
 */
package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.GridView;
import android.widget.ListView;

import com.talletia.backup.Screens;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.providers.TableProvider;

/** Job 5 from Find: WeChat backup and restore on a phone without root, share apps, friend backup. */
@RunWith(RobolectricTestRunner.class)
public class FindAppsAndFriendsTest {

    @Before
    public void phone() {
        LocalDataBackupRestoreTest.mountCard();
    }

    /** Installs an app whose apk is the test's small one. */
    static File install(String packageName) throws Exception {
        // Uses notes.apk when no apk is named.
        return install(packageName, "notes.apk");
    }

    /** Installs an app whose apk is the named one of the test's small ones. */
    static File install(String packageName, String testApk) throws Exception {
        // The copy is named after the package, and REPLACE_EXISTING lets the same package be
        // installed more than once.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        try (InputStream in = FindAppsAndFriendsTest.class.getResourceAsStream("/com/talletia/backup/view_blueBG/" + testApk)) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        // Both source paths point at the copy, so a screen that reads either one finds the file.
        app.applicationInfo.sourceDir = apk.getPath();
        app.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        return apk;
    }

    @Test
    public void weChatAndQqAreBackedUpWithoutRootAndWeChatGoesBackThroughTheInstaller() throws Exception {
        File apk = install("com.tencent.mm");
        LauncherActivity home = Screens.home();
        WeChatActivity screen = (WeChatActivity) Screens.start(SettingsAndInfoTest.find(home, 11));
        screen.findViewById(R.id.weichat_backup_btn).performClick();
        File saved = new File(PathInfo.getAppFullPath(), "com.tencent.mm.apk");
        assertTrue(Screens.await(saved::isFile, 5000));
        // The saved apk must match the installed one byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath())));
        assertFalse(new File(PathInfo.getAppFullPath(), "com.tencent.mm.tar").exists()); // its data needs root

        // Once the package is removed, restore must hand the saved apk to the system installer,
        // using the package-archive type.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.tencent.mm");
        screen = (WeChatActivity) Screens.start(SettingsAndInfoTest.find(home, 11));
        screen.findViewById(R.id.weichat_restore_btn).performClick();
        Intent installer = Screens.nextStarted(screen, 2000);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(saved), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        String texts = Screens.texts(screen.getWindow().getDecorView());
        // Besides starting the installer, the screen must show its not-installed notice text.
        assertTrue(texts, texts.contains(screen.getString(R.string.weChat_NoRoot_uninstalled)));

        install("com.tencent.mobileqq");
        // Item 15 of the Find page starts QQBackupActivity. Its backup must also save the apk and
        // write no data archive.
        QQBackupActivity qq = (QQBackupActivity) Screens.start(SettingsAndInfoTest.find(home, 15));
        qq.findViewById(R.id.qq_backup_btn).performClick();
        File qqSaved = new File(PathInfo.getAppFullPath(), "com.tencent.mobileqq.apk");
        assertTrue(Screens.await(qqSaved::isFile, 5000));
        assertFalse(new File(PathInfo.getAppFullPath(), "com.tencent.mobileqq.tar").exists());
    }

    @Test
    public void theAppItselfIsSharedAndAFriendOpensForBackup() throws Exception {
        LauncherActivity home = Screens.home();
        AppsShareActivity share = (AppsShareActivity) Screens.start(SettingsAndInfoTest.find(home, 9));
        ListView apps = (ListView) share.findViewById(R.id.localAppListView);
        assertTrue(Screens.await(() -> apps.getAdapter() != null, 5000));
        // Row 0 is expected to be this app itself, since the send intent must carry this app's own
        // sourceDir.
        apps.performItemClick(null, 0, 0);
        share.findViewById(R.id.startButton).performClick();
        Intent chooser = Screens.nextStarted(share, 1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(share.getApplicationInfo().sourceDir)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        ContentValues person = new ContentValues();
        person.put("display_name", "Li Lei");
        person.put("sort_key", "Li Lei");
        // The raw contact is inserted and then updated with a contact_id equal to its own id, so
        // the row links to a contact of the same number.
        Uri raw = share.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, person);
        person.put("contact_id", Long.parseLong(raw.getLastPathSegment())); // aggregated into a contact of its own
        share.getContentResolver().update(raw, person, null, null);
        ContentValues phone = new ContentValues();
        phone.put("raw_contact_id", Long.parseLong(raw.getLastPathSegment()));
        phone.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put("mimetype_id", 5);
        phone.put("data1", "5550101");
        // The phone row points at the raw contact by raw_contact_id and carries the number in
        // data1.
        share.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
        FriendsBackupActivity friends = (FriendsBackupActivity) Screens.start(SettingsAndInfoTest.find(home, 8));
        GridView people = (GridView) friends.findViewById(R.id.friendsGridView);
        // One contact with one phone number must give exactly one grid item.
        assertTrue(Screens.await(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1, 5000));
        people.performItemClick(null, 0, 0);
        Intent detail = Screens.nextStarted(friends, 1000);
        assertEquals(FriendsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // NUMBER carries the numbers as a list, and its string form [5550101] shows there is
        // exactly one.
        assertEquals("[5550101]", String.valueOf(detail.getStringArrayListExtra("NUMBER")));
    }
}
