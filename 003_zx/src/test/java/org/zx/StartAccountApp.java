/*
 * Finds the launcher activity by querying the package manager for MAIN and LAUNCHER in this
 * package, then loads the first match by its class name. Each screen is built set up and visible
 * from the intent that started it, and the loop follows started intents until a screen starts
 * none. The last screen's view tree is walked by printTexts and drawn into a bitmap that is
 * written out as a PNG.
 */
package org.zx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the account app from the launcher activity that its manifest names, with the real
 * ZXSSOApplication and the account server stand-in, follows it to the screen it opens, prints that
 * screen's texts and saves a picture of it to target/account-app.png. Run with
 * mvn -B -q test -pl 003_zx -am -Dtest=StartAccountApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAccountApp extends AccountAppHarness {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Only the first launcher match is used, and an empty list makes get(0) throw.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
        Activity screen = Robolectric.buildActivity(launcher, main).setup().visible().get();
        // getNextStartedActivity removes the intent it returns, so each started screen is followed
        // once.
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null) {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(c, next).setup().visible().get();
            next = shadowOf(screen).getNextStartedActivity();
        }
        await(() -> true);

        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and a width or height of zero makes
        // createBitmap throw. Native graphics mode lets draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative, so the file lands under target in the directory the test runs
        // from.
        File png = new File("target/account-app.png");
        FileOutputStream out = new FileOutputStream(png);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Prints visible text depth first and skips a hidden view together with all its children. An
     * empty EditText prints its hint instead, and a view with no text prints nothing.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText().length() == 0 && t instanceof EditText ? t.getHint() : t.getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
