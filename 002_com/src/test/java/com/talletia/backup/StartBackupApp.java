package com.talletia.backup;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The backup app's start command: starts the activity that the manifest names for the launcher,
 * under the manifest's Application, follows the splash to the screen it reaches, prints that
 * screen's texts and saves its picture as target/backup-app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBackupApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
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
    }
}
