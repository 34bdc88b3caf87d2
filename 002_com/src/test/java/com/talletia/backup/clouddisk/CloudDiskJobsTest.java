/*
 * Drives the app backup and the media backup end to end through the real screens against a local
 * HTTP server that keeps its files in a temporary folder, so each test can compare the exact bytes
 * that reached the cloud folder with the bytes that came back. setUp points the upload client at
 * that server, registers the two account apps and their bound services, signs the phone account in
 * and mounts external storage, and tearDown undoes the server setting. The helpers walk the
 * screens in the order the app needs: the cloud entry, the network notice, the sign-in, then the
 * job's own screen. The list helpers wait for rows, because the screens fill them in later.
 */
package com.talletia.backup.clouddisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.upload.HttpClientFactory;
import com.talletia.backup.Screens;
import com.talletia.backup.activity.LocalBackupAppListActivity;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.clouddisk.baidu.BaiduCloudDiskActivity;
import com.talletia.backup.clouddisk.controller.DiskFilePath;
import com.talletia.backup.clouddisk.login.BaiduAccountMgr;
import com.talletia.backup.clouddisk.receiver.NetStateBroadcastReceive;
import com.talletia.backup.clouddisk.view.MediaAudioActivity;
import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.clouddisk.view.MediaBucketImagesActivity;
import com.talletia.backup.clouddisk.view.MediaOperateTypeActivity;
import com.talletia.backup.clouddisk.view.MediaProgressActivity;
import com.talletia.backup.clouddisk.view.MediaVideoActivity;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CloudGridFragmentPresenter;
import com.talletia.backup.view_blueBG.LauncherActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.AuthDelegate;
import org.zx.AuthComp.MyService;
import org.zx.sso.DbHelper;
import org.zx.sso.SsoManager;

import stubs.providers.TableProvider;
import stubs.server.PcsServer;
import stubs.xcloud.AccountAppService;

/**
 * Jobs 3 and 4 of the cloud disk against the PCS stand-in: apps, and music, photos and videos, backed up
 * from the phone and restored to it, through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskJobsTest {
    /**
     * Each test gets a fresh temporary root holding the cloud folder and the copied APKs, so
     * nothing uploaded carries over into the next test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Serves the cloud disk from the cloud folder; it is started in setUp and stopped in tearDown.
     */
    private PcsServer server;
    private File cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = tmp.newFolder("cloud");
        server = new PcsServer(cloud, 0).start();
        // The upload client reads this property for the server address. It is set before any
        // screen opens, and tearDown clears it so that a later test cannot reach a stopped server.
        System.setProperty(HttpClientFactory.SERVER_SETTING, server.url());
        app = RuntimeEnvironment.getApplication();
        // Both account apps are installed as system packages with no APK path or label, so package
        // lookups for them succeed.
        install("com.baidu.xcloud", ApplicationInfo.FLAG_SYSTEM, null, null);
        install("org.zx.AuthComp", ApplicationInfo.FLAG_SYSTEM, null, null);
        // Binding the account service intent of the cloud disk's account app hands back the binder
        // of a local AccountAppService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.baidu.xcloud.account.AuthService").setPackage("com.baidu.xcloud"),
                new ComponentName("com.baidu.xcloud", AccountAppService.class.getName()),
                new AccountAppService().onBind(null));
        // Clears any account that an earlier test in the same process left in the singleton.
        BaiduAccountMgr.getInstance().setAccountNull();
        // the network watch is one shared receiver; screens of an earlier test may still hold it
        Field watched = NetStateBroadcastReceive.class.getDeclaredField("activity");
        watched.setAccessible(true);
        // Setting the receiver's activity field to null detaches a screen left over from an
        // earlier test before new screens open.
        watched.set(NetStateBroadcastReceive.getInstance(), null);
        signInPhoneAccount();
        // The default external storage directory is registered as a mounted, removable volume
        // named card, and the media tests write their files under it.
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "card",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClientFactory.SERVER_SETTING);
        // Stops this test's server; setUp starts a new one for the next test.
        server.stop();
    }

    /**
     * Registers a package with the shadow package manager. Flags 0 makes a user app and
     * FLAG_SYSTEM a system app. apk becomes both sourceDir and publicSourceDir, and label becomes
     * the nonLocalizedLabel that the app lists match on.
     */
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
        // The account singletons are static, so each one is reset here to make the sign-in run
        // again rather than reuse state from an earlier test.
        setStatic(AuthApiClient.class, "instance", null);
        setStatic(AuthDelegate.class, "sharedService", null);
        // The open database helper is closed before the static is cleared, so its connection is
        // not left open when a new helper is made.
        if (DbHelper.instance != null) {
            DbHelper.instance.close();
        }
        DbHelper.instance = null;
        // Saves the sign-in data through SsoManager before MyService is created and bound on the
        // next line.
        new SsoManager(app).saveAll("token$$5a1b$$7$$1600000000$$86400", "{\"uid\":7,\"email\":\"ann@example.com\"}");
        // MyService is built and created through Robolectric, and its binder is returned to anyone
        // who binds the account app's service intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("org.zx.AuthComp.IMyService").setPackage("org.zx.AuthComp"),
                new ComponentName("org.zx.AuthComp", MyService.class.getName()),
                Robolectric.buildService(MyService.class).create().get().onBind(null));
        // Resets the static context and bind flag that the status singleton works from, then
        // getInstance runs on that fresh state.
        setStatic(CBZteAccountStatus.class, "mAppContext", app);
        setStatic(CBZteAccountStatus.class, "mIsServiceBinded", false);
        CBZteAccountStatus.getInstance();
        // Runs the work that the calls above posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a static field through reflection, private fields included; a null value clears a
     * singleton.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The cloud entry of the home and Find screens (OptType 7 cloud apps, 10/11/12 photos, music,
     * videos): the network notice, Next, the cloud disk sign-in, and the screen it opens.
     */
    private Activity openCloudDisk(int optType) throws Exception {
        // A bare activity gives the presenter a context that can start screens, and the intents it
        // starts are read back from its shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CloudGridFragmentPresenter presenter = new CloudGridFragmentPresenter();
        presenter.setContext(home);
        presenter.handlerBackupToCloud(optType);
        // The first screen started is the network notice, and tapping Next on it starts the
        // sign-in.
        Activity notice = Screens.start(shadowOf(home).getNextStartedActivity());
        notice.findViewById(R.id.next).performClick();
        Activity login = Screens.start(shadowOf(notice).getNextStartedActivity());
        // The sign-in must be the cloud disk sign-in screen, or the later steps would wait on the
        // wrong activity.
        assertEquals(BaiduCloudDiskActivity.class, login.getClass());
        // Advances the main looper by one second so the sign-in's posted work runs; nextStarted
        // then waits up to 5000 for the screen the sign-in starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Screens.start(Screens.nextStarted(login, 5000));
    }

    /**
     * Finds the list item whose appName equals label with a linear scan. Items are maps, and null
     * comes back when no row matches, which the waiting helpers treat as not ready yet.
     */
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
        // Waits up to 10000 for the adapter and the label's row, because the list is filled in
        // after the screen opens.
        final ListView rows = (ListView) screen.findViewById(R.id.localAppListView);
        assertTrue(Screens.await(() -> rows.getAdapter() != null && row(rows, label) != null, 10000));
        for (int i = 0; i < rows.getCount(); i++) {
            // The row's position is found by comparing item identity with the found map, and the
            // row is clicked only while itemCheck is not TRUE.
            if (row(rows, label) == rows.getItemAtPosition(i) && !Boolean.TRUE.equals(row(rows, label).get("itemCheck"))) {
                rows.performItemClick(null, i, i);
            }
        }
        return rows;
    }

    /** The app's row once its work has ended: success or failed. */
    private static String result(final ListView rows, final String label) throws Exception {
        // Waits up to 20000 for appState to read success or failed; any other value, including a
        // missing one that String.valueOf turns into "null", keeps the wait going.
        assertTrue(Screens.await(() -> String.valueOf(row(rows, label).get("appState")).matches("success|failed"),
                20000));
        return String.valueOf(row(rows, label).get("appState"));
    }

    @Test
    public void twoAppsGoToTheCloudDiskAndComeBack() throws Exception {
        // Each name gives the package com.example.<name in lower case> and the resource <name in
        // lower case>.apk; for Notes that is com.example.notes and notes.apk.
        String[] names = {"Notes", "Clock"};
        byte[][] apks = new byte[2][];
        for (int i = 0; i < 2; i++) {
            File source = new File(tmp.getRoot(), names[i].toLowerCase() + ".apk");
            // Copies the APK out of the test resources so the installed package has a real file at
            // sourceDir, and keeps its bytes to compare with the upload and the restore.
            Files.copy(getClass().getResourceAsStream("/com/talletia/backup/view_blueBG/" + source.getName()), source.toPath());
            apks[i] = Files.readAllBytes(source.toPath());
            String pkg = "com.example." + names[i].toLowerCase();
            install(pkg, 0, source.getPath(), names[i]);
            // Gives each app an icon in the package manager; a jpg picture is later expected
            // beside the uploaded Notes APK.
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xFF2E7D32));
        }

        Screens.home();
        LocalBackupAppListActivity backup = Screens.start(LocalBackupAppListActivity.class,
                new Intent().putExtra("OptType", 6));
        ListView rows = tick(backup, "Notes");
        tick(backup, "Clock");
        ((CheckBox) backup.findViewById(R.id.checkBox)).setChecked(true);
        backup.onClickStart(null);
        // on a mobile network the screen asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // After the confirm, the screen starts the sign-in for a result. The test runs that
        // sign-in itself and checks that it finishes with result code 20.
        Intent login = shadowOf(backup).getNextStartedActivityForResult().intent;
        BaiduCloudDiskActivity signIn = (BaiduCloudDiskActivity) Screens.start(login);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(20, shadowOf(signIn).getResultCode());
        // Robolectric does not pass the result back by itself, so the test hands it to the backup
        // screen, after which the rows are expected to reach success.
        shadowOf(backup).receiveResult(login, 20, new Intent());
        File[] up = new File[2];
        for (int i = 0; i < 2; i++) {
            assertEquals("success", result(rows, names[i]));
            // The uploaded name is the package, an underscore, the label and .apk, for example
            // com.example.notes_Notes.apk under apps/zte/CloudBackup/APPS.
            up[i] = new File(cloud, "apps/zte/CloudBackup/APPS/com.example." + names[i].toLowerCase() + "_" + names[i] + ".apk");
            assertArrayEquals(apks[i], Files.readAllBytes(up[i].toPath()));
        }
        // The picture carries the APK's name with .jpg, here com.example.notes_Notes.jpg, and must
        // not be empty.
        File picture = new File(up[0].getParentFile(), "com.example.notes_Notes.jpg");
        assertTrue(picture.length() > 0);

        // Cloud entry 7 ends on the app list again, now listing the apps in the cloud folder
        // filled above.
        LocalBackupAppListActivity restore = (LocalBackupAppListActivity) openCloudDisk(7);
        rows = tick(restore, "Notes");
        tick(restore, "Clock");
        // the cloud list shows the app's picture from the cloud disk, and the size of its files, each counted once
        final ListView shown = rows;
        // Waits up to 10000 for the first visible row's icon to be a BitmapDrawable that holds a
        // bitmap.
        assertTrue(Screens.await(() -> {
            Drawable icon = ((ImageView) shown.getChildAt(0).findViewById(R.id.appIcon)).getDrawable();
            return icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null;
        }, 10000));
        // The expected size in MB is the APK bytes plus the picture bytes over 1048576 (1024 ×
        // 1024). For example, a 2097152-byte APK and a 1048576-byte picture give 3.0, and counting
        // either file twice would raise it.
        assertEquals((apks[0].length + picture.length()) / 1048576.0, (Double) row(rows, "Notes").get("m_size"), 1e-9);
        restore.onClickStart(null);
        for (int i = 0; i < 2; i++) {
            assertEquals("success", result(rows, names[i]));
            // Restored APKs land in the folder that getDownLoadMediaFileDir(3) gives, under the
            // same names they had in the cloud folder.
            File back = new File(new DiskFilePath().getDownLoadMediaFileDir(3), up[i].getName());
            assertArrayEquals(apks[i], Files.readAllBytes(back.toPath()));
        }
        // About › History says the apps came from the cloud
        assertTrue(Screens.await(() -> !restoreEntries().isEmpty(), 5000));
        assertEquals(LogEntry.POSITION_CLOUD, restoreEntries().get(0).getPosition());
        // closing the list ends the worker that fetched the pictures
        Object loader = ReflectionHelpers.getField(ReflectionHelpers.getField(restore, "adapter"), "imageLoader");
        Thread worker = ReflectionHelpers.getField(loader, "loadThread");
        // onDestroy is protected, so it is called by reflection; join then gives the thread up to
        // 5000 ms to end.
        ReflectionHelpers.callInstanceMethod(restore, "onDestroy");
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    private static List<LogEntry> restoreEntries() {
        // Keeps only log entries whose process type is the app restore, in the order the log
        // database returns them.
        List<LogEntry> found = new ArrayList<LogEntry>();
        for (LogEntry entry : LogFile.getInstance().getLogListFromDB()) {
            if (entry.getProcess_type() == LogEntry.PROCESS_RESTORE_APP) found.add(entry);
        }
        return found;
    }

    /** An app file on the cloud disk whose name has no package part is listed, and so are the apps after it. */
    @Test
    public void cloudAppsAfterOneWithoutPackageNameAreListed() throws Exception {
        // The cloud folder is filled directly before any screen opens: Notes.apk has no
        // package-and-underscore part in its name, and com.example.clock_Clock.apk does.
        File apps = new File(cloud, "apps/zte/CloudBackup/APPS");
        apps.mkdirs();
        Files.write(new File(apps, "Notes.apk").toPath(), "notes".getBytes("UTF-8"));
        Files.write(new File(apps, "com.example.clock_Clock.apk").toPath(), "clock".getBytes("UTF-8"));
        LocalBackupAppListActivity restore = (LocalBackupAppListActivity) openCloudDisk(7);
        final ListView rows = (ListView) restore.findViewById(R.id.localAppListView);
        // Waiting for Clock and then counting 2 rows checks that the odd name is neither dropped
        // nor an end to the listing.
        assertTrue(Screens.await(() -> rows.getAdapter() != null && row(rows, "Clock") != null, 10000));
        assertEquals(2, rows.getCount());
    }

    /** Without the cloud disk's account app, the sign-in offers to install the copy the app carries. */
    @Test
    public void signInOffersTheAccountAppWhenItIsMissing() throws Exception {
        // With the account app's package removed, the sign-in shows the install offer, and the
        // positive button accepts it.
        shadowOf(app.getPackageManager()).deletePackage("com.baidu.xcloud");
        BaiduCloudDiskActivity login = Screens.start(BaiduCloudDiskActivity.class, new Intent().putExtra("OptType", 11));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The install is requested with ACTION_VIEW on a file path, and that file must exist with
        // content.
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    /**
     * Writes bytes to dir/name under external storage and records the file in the media table
     * behind uri. The row holds its path, name, size, the artist someone and dir as the bucket
     * name. Returns the file so a test can delete or rewrite it.
     */
    private File media(Uri uri, String dir, String name, byte[] bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, f.getPath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.SIZE, f.length());
        v.put("artist", "someone");
        v.put("bucket_display_name", dir);
        app.getContentResolver().insert(uri, v);
        return f;
    }

    /** From the cloud entry (OptType 10/11/12) through the media chooser to the media type's screen. */
    private MediaOperateTypeActivity operateScreen(int optType) throws Exception {
        // openCloudDisk ends on the media chooser for the job; the next screen it starts, waited
        // for up to 5000, is the operate screen.
        return (MediaOperateTypeActivity) Screens.start(Screens.nextStarted(openCloudDisk(optType), 5000));
    }

    private MediaProgressActivity runsToTheEnd(Intent progress) throws Exception {
        // Checks that the intent targets the progress screen, then waits up to 20000 for
        // tempForTest to start with "Success:" and requires exactly "Success:1", so each run these
        // tests make sends one file.
        assertEquals(MediaProgressActivity.class.getName(), progress.getComponent().getClassName());
        final MediaProgressActivity screen = (MediaProgressActivity) Screens.start(progress);
        final TextView result = (TextView) screen.findViewById(R.id.tempForTest);
        assertTrue(Screens.await(() -> result.getText().toString().startsWith("Success:"), 20000));
        assertEquals("Success:1", result.getText().toString());
        return screen;
    }

    private void backUpAndRestore(int optType, Uri uri, String dir, String name, byte[] bytes,
            Class<? extends Activity> picker, final int listId) throws Exception {
        File local = media(uri, dir, name, bytes);
        // type is the media index: 10 gives 0 (IMAGE), 11 gives 1 (AUDIO) and 12 gives 2 (VIDEO).
        // It picks the cloud folder name below and the download folder on restore.
        int type = optType - 10;

        MediaOperateTypeActivity operate = operateScreen(optType);
        operate.onClickBackup(null);
        Intent pick = shadowOf(operate).getNextStartedActivity();
        // The backup button must open the picker the caller named; its list id differs by type:
        // android.R.id.list for songs, R.id.gridView for photos and videos.
        assertEquals(picker.getName(), pick.getComponent().getClassName());
        final Activity list = Screens.start(pick);
        final AbsListView rows = (AbsListView) list.findViewById(listId);
        assertTrue(Screens.await(() -> rows.getCount() > 0, 5000));
        // The first row is ticked, and Start opens the progress screen for that one file.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        list.findViewById(R.id.start_btn).performClick();
        runsToTheEnd(shadowOf(list).getNextStartedActivity());
        // For example, optType 11 with song.mp3 expects apps/zte/CloudBackup/AUDIO/song.mp3.
        File up = new File(cloud, "apps/zte/CloudBackup/" + new String[] {"IMAGE", "AUDIO", "VIDEO"}[type] + "/" + name);
        assertArrayEquals(bytes, Files.readAllBytes(up.toPath()));

        // The local file is deleted so the restored copy can only come from the cloud folder.
        assertTrue(local.delete());
        final MediaOperateTypeActivity again = operateScreen(optType);
        // Restore is pressed only once the screen's responseCount flag is true, waited for up to
        // 5000.
        assertTrue(Screens.await(() -> again.responseCount, 5000));
        again.onClickRestore(null);
        runsToTheEnd(shadowOf(again).getNextStartedActivity());
        // The restored copy is read from the type's download folder under the same file name.
        File back = new File(new DiskFilePath().getDownLoadMediaFileDir(type), name);
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void musicPhotosAndVideosGoToTheCloudDiskAndComeBack() throws Exception {
        // Registers TableProvider for the media authority, so the MediaStore inserts and the
        // pickers' queries go to it.
        Robolectric.setupContentProvider(TableProvider.class, "media");
        backUpAndRestore(11, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "song.mp3",
                "music".getBytes("UTF-8"), MediaAudioActivity.class, android.R.id.list);
        // A 40×30 bitmap filled with one colour, compressed to PNG, becomes the photo's bytes; the
        // same bitmap is later the video's frame.
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        backUpAndRestore(10, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM", "photo.png", png.toByteArray(),
                MediaBucketImagesActivity.class, R.id.gridView);
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        // The file clip.mp4 holds only text, so a width, a height, a duration of 0 and a frame at
        // time 0 are registered for its path with the shadow retriever before media writes the
        // file.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);
        backUpAndRestore(12, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "clip.mp4",
                "video".getBytes("UTF-8"), MediaVideoActivity.class, R.id.gridView);
    }

    /** A folder whose pictures can't be shown gets no row; the folder ticked after it is the one backed up. */
    @Test
    public void theTickedPhotoFolderIsTheOneBackedUp() throws Exception {
        Robolectric.setupContentProvider(TableProvider.class, "media");
        // With invalid image data refused, decoding the text in broken.png fails, and the Old
        // folder is expected to get no row.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Old", "broken.png", "not a picture".getBytes("UTF-8"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM", "photo.png", png.toByteArray());
        MediaOperateTypeActivity operate = operateScreen(10);
        operate.onClickBackup(null);
        final Activity list = Screens.start(shadowOf(operate).getNextStartedActivity());
        final AbsListView rows = (AbsListView) list.findViewById(R.id.gridView);
        // Exactly one row means only DCIM is listed, so clicking position 0 ticks DCIM.
        assertTrue(Screens.await(() -> rows.getCount() == 1, 5000));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        list.findViewById(R.id.start_btn).performClick();
        runsToTheEnd(shadowOf(list).getNextStartedActivity());
        // Only DCIM's photo.png is expected in the IMAGE folder, byte for byte.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(cloud, "apps/zte/CloudBackup/IMAGE/photo.png").toPath()));
    }

    /** A song that could not be sent is offered again, alone, and goes once it is there. */
    @Test
    public void aFailedUploadIsOfferedAgainAlone() throws Exception {
        Robolectric.setupContentProvider(TableProvider.class, "media");
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "a.mp3", "first".getBytes("UTF-8"));
        // Both songs are listed and ticked; b.mp3 is kept so the test can delete and then restore
        // it.
        File gone = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "b.mp3", "second".getBytes("UTF-8"));
        MediaOperateTypeActivity operate = operateScreen(11);
        operate.onClickBackup(null);
        final Activity list = Screens.start(shadowOf(operate).getNextStartedActivity());
        final AbsListView rows = (AbsListView) list.findViewById(android.R.id.list);
        assertTrue(Screens.await(() -> rows.getCount() == 2, 5000));
        // a song's row shows its name, and its size with the artist
        assertEquals("a.mp3", ((TextView) rows.getChildAt(0).findViewById(R.id.textApp)).getText().toString());
        // The size part reads 0.01MB for this 5-byte file, then two spaces and the artist that
        // media stored.
        assertEquals("0.01MB  someone", ((TextView) rows.getChildAt(0).findViewById(R.id.textSize)).getText().toString());
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 1, 1);
        list.findViewById(R.id.start_btn).performClick();
        // b.mp3 is deleted right after Start, so its upload fails while a.mp3 goes; the run still
        // ends on Success:1.
        assertTrue(gone.delete());
        MediaProgressActivity progress = runsToTheEnd(shadowOf(list).getNextStartedActivity());

        // The file is written back before the retry offer is accepted.
        Files.write(gone.toPath(), "second".getBytes("UTF-8"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the new run and the home screen under it
        Intent again = shadowOf(progress).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(progress).getNextStartedActivity().getComponent().getClassName());
        // The new run's MEDIA_PATH_LIST holds only b.mp3's path, shown as a one-item list.
        assertEquals("[" + gone.getPath() + "]", again.getStringArrayListExtra("MEDIA_PATH_LIST").toString());
        runsToTheEnd(again);
        // The retried song reaches the AUDIO folder with its bytes.
        assertArrayEquals("second".getBytes("UTF-8"), Files.readAllBytes(new File(cloud, "apps/zte/CloudBackup/AUDIO/b.mp3").toPath()));
    }
}
