package com.talletia.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.talletia.backup.activity.LauncherActivity;
import com.talletia.backup.application.RestoreServiceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReportServer;

/**
 * The backup app's start command: starts the activity that the manifest names for the launcher,
 * under the manifest's Application, follows the splash to the screen it reaches, prints that
 * screen's texts and saves its picture as target/backup-app-start.png. The home screen's start-up
 * thread runs to its end: it binds the app's data-change service and reports the use to the
 * statistics stand-in, and no crash prompt comes up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBackupApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        ReportServer statistics = new ReportServer();
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("statistics_url", statistics.url()).commit();
            Screens.restoreAppService();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("the manifest names no launcher activity", intent);
            Activity screen;
            do {
                System.out.println("Screen: " + intent.getComponent().getClassName());
                screen = Screens.start(intent);
                intent = Screens.nextStarted(screen, 5000);
            } while (intent != null);
            System.out.println("Reached: " + screen.getClass().getName());
            System.out.print(Screens.texts(screen.getWindow().getDecorView()));
            File png = Screens.savePicture(screen, "backup-app-start.png");
            System.out.println("Picture: " + png.getAbsolutePath());
            assertEquals(LauncherActivity.class, screen.getClass());
            assertTrue(Screens.await(() -> RestoreServiceManager.getInstance().getService() != null
                    && statistics.posts().stream().anyMatch(p -> p.body.contains("\"type\":\"launch\"")), 10000));
            assertEquals(0, ShadowDialog.getShownDialogs().size());
        } finally {
            statistics.stop();
        }
    }
}
