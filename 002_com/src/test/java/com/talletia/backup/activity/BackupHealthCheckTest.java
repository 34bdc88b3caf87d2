package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.talletia.backup.Screens;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.detections.DetectionsMgr;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.AutoBackupTest;
import com.talletia.backup.service.RestoreAppService;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.view.CircleRotationAnimation;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.providers.TableProvider;

/** Job 4: the backup health check finds the call log and an app changed since the last backup and backs them up. */
@RunWith(RobolectricTestRunner.class)
public class BackupHealthCheckTest {

    @After
    public void tearDown() throws Exception {
        AutoBackupTest.rootService(false);
    }

    @Test
    public void theRingFindsChangedDataAndRepairAllBacksItUp() throws Exception {
        Robolectric.setupContentProvider(TableProvider.class, "call_log");
        Application app = RuntimeEnvironment.getApplication();
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((android.os.storage.StorageManager) app.getSystemService(android.content.Context.STORAGE_SERVICE)).addStorageVolume(
                new org.robolectric.shadows.StorageVolumeBuilder("card", card, "card", android.os.UserHandle.getUserHandleForUid(0),
                        Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ApplicationConfig.getInstance().setExtCardName(card.getPath());
        AutoBackupTest.rootService(true);
        // The system binds the app's own data-change service when the home screen asks for it.
        Intent bind = new Intent("com.talletia.backup.service.RestoreAppService").setPackage(app.getPackageName());
        RestoreAppService service = Robolectric.buildService(RestoreAppService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, RestoreAppService.class), service.onBind(bind));
        java.util.Map<String, Boolean> items = new com.talletia.backup.data.AutoBackupSettings().getDefaultAutoBakcupItems();
        for (String k : items.keySet()) items.put(k, false);
        items.put(com.talletia.backup.composer.DataType.CALLHISTORY.toString(), true);
        com.talletia.backup.service.AutoBackup.getInstance().startAutoBackup(items);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.content.pm.PackageInfo game = new android.content.pm.PackageInfo();
        game.packageName = "com.example.game";
        game.versionCode = 3;
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        File apk = new File(app.getCacheDir(), "game.apk");
        java.nio.file.Files.write(apk.toPath(), new byte[] {'P', 'K', 5, 6});
        game.applicationInfo.sourceDir = game.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(game);

        ContentValues call = new ContentValues();
        call.put("number", "5550101");
        call.put("date", "1600000001000");
        app.getContentResolver().insert(Uri.parse("content://call_log/calls"), call);
        assertTrue(Screens.await(() -> com.talletia.backup.service.ActionService.getInstance().getInitBits() != 0, 5000));

        LauncherActivity launcher = Screens.start(LauncherActivity.class, new Intent());
        final CircleRotationAnimation ring = (CircleRotationAnimation) launcher.findViewById(R.id.circleRotationAnation);
        // The ring turns on the screen's clock, which moves on as the test waits.
        assertTrue(Screens.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return ring.getAnimationState().equals(CircleRotationAnimation.ANIMATION_STATE.STATE_IDLE)
                    && ring.getProgress() < 100;
        }, 10000));
        ring.performClick();
        Intent next = Screens.nextStarted(launcher, 1000);
        assertEquals(DetectionDetailActivity.class.getName(), next.getComponent().getClassName());
        DetectionDetailActivity details = Screens.start(DetectionDetailActivity.class, next);
        ListView list = (ListView) details.findViewById(R.id.detection_detail_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(Screens.texts(list.getAdapter().getView(i, null, list)));
        String texts = rows.toString();
        assertTrue(texts, texts.contains(app.getString(R.string.Sel_CallHistory)));
        assertTrue(texts, texts.contains("com.example.game"));

        details.findViewById(R.id.detection_detail_repaire_all).performClick();
        assertTrue(Screens.await(() -> details.repairePath != null && new File(details.repairePath, "CallHistory").exists(), 10000));
        assertTrue(Screens.await(() -> new File(PathInfo.getAppFullPath(), "com.example.game.apk").exists(), 10000));
        assertTrue(Screens.await(() -> DetectionsMgr.getInstance().getNeedRepaireDataDetections().isEmpty()
                && DetectionsMgr.getInstance().getNeedRepaireAppDetections().isEmpty(), 5000));
    }
}
