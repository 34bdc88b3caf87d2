package com.talletia.backup.clouddisk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.TextView;

import com.baidu.upload.HttpClientFactory;
import com.talletia.backup.Screens;
import com.talletia.backup.clouddisk.baidu.BaiduCloudDiskActivity;
import com.talletia.backup.clouddisk.controller.DiskFilePath;
import com.talletia.backup.clouddisk.login.BaiduAccountMgr;
import com.talletia.backup.mmi.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import stubs.providers.TableProvider;
import stubs.server.PcsServer;
import stubs.xcloud.AccountAppService;

/** Job 4: music, photos and videos backed up to the cloud disk and restored from it, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaCloudDiskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PcsServer server;
    private File cloud;

    @Before
    public void setUp() throws Exception {
        cloud = tmp.newFolder("cloud");
        server = new PcsServer(cloud, 0).start();
        System.setProperty(HttpClientFactory.SERVER_SETTING, server.url());
        Robolectric.setupContentProvider(TableProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo xcloud = new PackageInfo();
        xcloud.packageName = "com.baidu.xcloud";
        shadowOf(app.getPackageManager()).installPackage(xcloud);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.baidu.xcloud.account.AuthService").setPackage("com.baidu.xcloud"),
                new ComponentName("com.baidu.xcloud", AccountAppService.class.getName()),
                new AccountAppService().onBind(null));
        BaiduAccountMgr.getInstance().setAccountNull();
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClientFactory.SERVER_SETTING);
        server.stop();
    }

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
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
        return f;
    }

    /** From the cloud disk sign-in (OptType 10/11/12) to the media type's screen. */
    private MediaOperateTypeActivity operateScreen(int optType) throws Exception {
        BaiduCloudDiskActivity login = Screens.start(BaiduCloudDiskActivity.class,
                new Intent().putExtra("OptType", optType));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity media = Screens.start(Screens.nextStarted(login, 5000));
        return (MediaOperateTypeActivity) Screens.start(Screens.nextStarted(media, 5000));
    }

    private void runsToTheEnd(Intent progress) throws Exception {
        assertEquals(MediaProgressActivity.class.getName(), progress.getComponent().getClassName());
        final MediaProgressActivity screen = (MediaProgressActivity) Screens.start(progress);
        final TextView result = (TextView) screen.findViewById(R.id.tempForTest);
        assertTrue(Screens.await(() -> result.getText().toString().startsWith("Success:"), 20000));
        assertEquals("Success:1", result.getText().toString());
    }

    private void backUpAndRestore(int optType, Uri uri, String dir, String name, byte[] bytes,
            Class<? extends Activity> picker, final int listId) throws Exception {
        File local = media(uri, dir, name, bytes);
        int type = optType - 10;

        MediaOperateTypeActivity operate = operateScreen(optType);
        operate.onClickBackup(null);
        Intent pick = shadowOf(operate).getNextStartedActivity();
        assertEquals(picker.getName(), pick.getComponent().getClassName());
        final Activity list = Screens.start(pick);
        final AbsListView rows = (AbsListView) list.findViewById(listId);
        assertTrue(Screens.await(() -> rows.getCount() > 0, 5000));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        list.findViewById(R.id.start_btn).performClick();
        runsToTheEnd(shadowOf(list).getNextStartedActivity());
        File up = new File(cloud, "apps/zte/CloudBackup/" + new String[] {"IMAGE", "AUDIO", "VIDEO"}[type] + "/" + name);
        assertArrayEquals(bytes, Files.readAllBytes(up.toPath()));

        assertTrue(local.delete());
        final MediaOperateTypeActivity again = operateScreen(optType);
        assertTrue(Screens.await(() -> again.responseCount, 5000));
        again.onClickRestore(null);
        runsToTheEnd(shadowOf(again).getNextStartedActivity());
        File back = new File(new DiskFilePath().getDownLoadMediaFileDir(type), name);
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void musicPhotosAndVideosGoToTheCloudDiskAndComeBack() throws Exception {
        backUpAndRestore(11, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "song.mp3",
                "music".getBytes("UTF-8"), MediaAudioActivity.class, android.R.id.list);
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        backUpAndRestore(10, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM", "photo.png", png.toByteArray(),
                MediaBucketImagesActivity.class, R.id.gridView);
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);
        backUpAndRestore(12, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "clip.mp4",
                "video".getBytes("UTF-8"), MediaVideoActivity.class, R.id.gridView);
    }
}
