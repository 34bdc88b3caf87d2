package com.talletia.backup.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.talletia.backup.Screens;
import com.talletia.backup.common.NewFunctionPrefs;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class FindPageTest {
    /**
     * Look-others reports its use; install-must offers the bundled market app when it is missing and ends in its
     * install intent, and opens the market once it is installed at the bundled version.
     */
    @Test
    public void findItemsRunToTheMarketAndReportTheirUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReportServer server = new ReportServer();
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("statistics_url", server.url()).commit();
            // statistics were sent lately, so the start sends none of its own
            app.getSharedPreferences("autocheckver", 0).edit().putLong("InfoMgrSendStamp", System.currentTimeMillis()).commit();
            LauncherActivity launcher = Screens.start(LauncherActivity.class, new Intent());
            launcher.findViewById(R.id.findLayout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            GridView home = (GridView) launcher.findViewById(R.id.GridView);

            // look-others (sixth item; before the market, whose opening sends a report of its own): its "new" badge
            // goes, and its use goes to the statistics server
            home.performItemClick(null, 5, 5);
            assertFalse(NewFunctionPrefs.isNotifyNewFunction(app, NewFunctionPrefs.NEW_FUNC_LOOK_OTHERS));
            assertTrue(Screens.await(() -> server.posts().stream()
                    .anyMatch(p -> p.body.contains("USE_FUNC") && p.body.contains("RECOMMEND_WANDOUJIA")), 20000));

            // install-must (fifth item): the market app is missing, so its install is offered
            home.performItemClick(null, 4, 4);
            AlertDialog dialog = null;
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // take the market's dialog among those shown
                if (shown instanceof AlertDialog && launcher.getString(R.string.install_zte_market_msg)
                        .equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
                    dialog = (AlertDialog) shown;
                }
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent install = shadowOf(launcher).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(app.getFilesDir(), "zte_market");
            assertEquals(Uri.fromFile(apk), install.getData());
            try (InputStream bundled = app.getResources().openRawResource(R.raw.zte_market)) {
                assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(apk.toPath()));
            }

            // the market app is installed at the bundled version (1), so install-must now opens it
            PackageInfo market = new PackageInfo();
            market.packageName = "zte.com.market";
            market.versionCode = 1;
            market.applicationInfo = new ApplicationInfo();
            market.applicationInfo.packageName = market.packageName;
            market.applicationInfo.sourceDir = market.applicationInfo.publicSourceDir = "/data/app/zte.com.market-1.apk";
            shadowOf(app.getPackageManager()).installPackage(market);
            home.performItemClick(null, 4, 4);
            assertEquals(Uri.parse("ztemarket://require"), shadowOf(launcher).getNextStartedActivity().getData());
        } finally {
            server.stop();
        }
    }
}
