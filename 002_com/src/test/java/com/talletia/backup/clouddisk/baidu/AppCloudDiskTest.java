package com.talletia.backup.clouddisk.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.baidu.upload.HttpClientFactory;
import com.talletia.backup.Screens;
import com.talletia.backup.activity.LocalBackupAppListActivity;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.clouddisk.controller.DiskFilePath;
import com.talletia.backup.clouddisk.login.BaiduAccountMgr;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.AuthDelegate;
import org.zx.AuthComp.MyService;
import org.zx.sso.DbHelper;
import org.zx.sso.SsoManager;

import stubs.server.PcsServer;
import stubs.xcloud.AccountAppService;

/** Job 3: an app backed up to the cloud disk from the app list, and restored from the cloud disk's app list. */
@RunWith(RobolectricTestRunner.class)
public class AppCloudDiskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PcsServer server;
    private File cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = tmp.newFolder("cloud");
        server = new PcsServer(cloud, 0).start();
        System.setProperty(HttpClientFactory.SERVER_SETTING, server.url());
        app = RuntimeEnvironment.getApplication();
        install("com.baidu.xcloud", ApplicationInfo.FLAG_SYSTEM, null, null);
        install("org.zx.AuthComp", ApplicationInfo.FLAG_SYSTEM, null, null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.baidu.xcloud.account.AuthService").setPackage("com.baidu.xcloud"),
                new ComponentName("com.baidu.xcloud", AccountAppService.class.getName()),
                new AccountAppService().onBind(null));
        BaiduAccountMgr.getInstance().setAccountNull();
        signInPhoneAccount();
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "card",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ApplicationConfig.getInstance().setExtCardName(card.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClientFactory.SERVER_SETTING);
        server.stop();
    }

    private void install(String pkg, int flags, String apk, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The phone account of the account app (org.zx.AuthComp) is signed in, and the backup app is bound to it. */
    private void signInPhoneAccount() throws Exception {
        setStatic(AuthApiClient.class, "instance", null);
        setStatic(AuthDelegate.class, "sharedService", null);
        if (DbHelper.instance != null) {
            DbHelper.instance.close();
        }
        DbHelper.instance = null;
        new SsoManager(app).saveAll("token$$5a1b$$7$$1600000000$$86400", "{\"uid\":7,\"email\":\"ann@example.com\"}");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("org.zx.AuthComp.IMyService").setPackage("org.zx.AuthComp"),
                new ComponentName("org.zx.AuthComp", MyService.class.getName()),
                Robolectric.buildService(MyService.class).create().get().onBind(null));
        setStatic(CBZteAccountStatus.class, "mAppContext", app);
        setStatic(CBZteAccountStatus.class, "mIsServiceBinded", false);
        CBZteAccountStatus.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Map<?, ?> row(ListView rows, String label) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (label.equals(((Map<?, ?>) rows.getItemAtPosition(i)).get("appName"))) {
                return (Map<?, ?>) rows.getItemAtPosition(i);
            }
        }
        return null;
    }

    /** Ticks the app named label in the screen's list, unless it is ticked already. */
    private static ListView tick(LocalBackupAppListActivity screen, String label) throws Exception {
        final ListView rows = (ListView) screen.findViewById(R.id.localAppListView);
        assertTrue(Screens.await(() -> rows.getAdapter() != null && row(rows, label) != null, 10000));
        for (int i = 0; i < rows.getCount(); i++) {
            if (row(rows, label) == rows.getItemAtPosition(i) && !Boolean.TRUE.equals(row(rows, label).get("itemCheck"))) {
                rows.performItemClick(null, i, i);
            }
        }
        return rows;
    }

    /** The app's row once its work has ended: success or failed. */
    private static String result(final ListView rows, final String label) throws Exception {
        assertTrue(Screens.await(() -> String.valueOf(row(rows, label).get("appState")).matches("success|failed"),
                20000));
        return String.valueOf(row(rows, label).get("appState"));
    }

    @Test
    public void anAppGoesToTheCloudDiskAndComesBack() throws Exception {
        byte[] apk = "apk bytes".getBytes("UTF-8");
        File source = tmp.newFile("notes.apk");
        Files.write(source.toPath(), apk);
        install("com.example.notes", 0, source.getPath(), "Notes");

        LocalBackupAppListActivity backup = Screens.start(LocalBackupAppListActivity.class,
                new Intent().putExtra("OptType", 6));
        ListView rows = tick(backup, "Notes");
        ((CheckBox) backup.findViewById(R.id.checkBox)).setChecked(true);
        backup.onClickStart(null);
        // on a mobile network the screen asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        Intent login = shadowOf(backup).getNextStartedActivityForResult().intent;
        BaiduCloudDiskActivity signIn = (BaiduCloudDiskActivity) Screens.start(login);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(20, shadowOf(signIn).getResultCode());
        shadowOf(backup).receiveResult(login, 20, new Intent());
        assertEquals("success", result(rows, "Notes"));
        File up = new File(cloud, "apps/zte/CloudBackup/APPS/com.example.notes_Notes.apk");
        assertArrayEquals(apk, Files.readAllBytes(up.toPath()));

        BaiduCloudDiskActivity restoreLogin = Screens.start(BaiduCloudDiskActivity.class,
                new Intent().putExtra("OptType", 7));
        LocalBackupAppListActivity restore = (LocalBackupAppListActivity) Screens.start(
                Screens.nextStarted(restoreLogin, 5000));
        rows = tick(restore, "Notes");
        // the cloud list shows the size of the app's files, each counted once
        assertEquals(apk.length / 1048576.0, (Double) row(rows, "Notes").get("m_size"), 1e-9);
        restore.onClickStart(null);
        assertEquals("success", result(rows, "Notes"));
        File back = new File(new DiskFilePath().getDownLoadMediaFileDir(3), "com.example.notes_Notes.apk");
        assertArrayEquals(apk, Files.readAllBytes(back.toPath()));
    }
}
