/*
 * Runs the update check against a local report server. setUp points the update_url preference at
 * the server, each test puts the version file it should answer with, and tearDown stops it. The
 * answer and the request body are both Java-serialized strings holding JSON arrays. The tests read
 * the parsed update info, the request's appName, and the size and feature lines the update screens
 * show.
 */
package com.talletia.backup.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.Screens;
import com.talletia.backup.activity.settings.AboutActivity;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.UpdateVersionInfoActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String PATH = "/appupgrade/multiupdate";
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        // PATH's leading slash is dropped before it is appended to the server's URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("update_url", server.url() + PATH.substring(1)).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Java serialization of the string, the form in which the server's answer is put and the
     * request body is read back below.
     */
    private static byte[] serialized(String s) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(s);
        }
        return bytes.toByteArray();
    }

    @Test
    public void theServersVersionFileIsReadAsTheUpdate() throws Exception {
        server.put(PATH, serialized("[{\"hasUpdate\":true,\"versionName\":\"2.1\",\"versionCode\":\"21\","
                + "\"ZTE_AutoUpdate_Url\":\"http://127.0.0.1/backup.apk?v=21\",\"size\":3145728,\"summary\":\"Faster restore\"}]"));
        UpdateApkInfo info = new CloudUpdateInfoProvider().getUpdateInfo();
        assertTrue(info.hasUpdate());
        assertEquals("2.1", info.getVersionName());
        // 3145728 bytes is 3 × 1048576, which the update screen shows as 3.00MB.
        assertEquals(3145728, info.getSize());
        // The query string the server gave is kept, with a from parameter appended after &.
        assertTrue(info.getUrl().startsWith("http://127.0.0.1/backup.apk?v=21&from="));

        // The first POST body is deserialized back to a JSON string; its first object must name
        // the app as CloudBackup.
        String sent = (String) new ObjectInputStream(new ByteArrayInputStream(
                server.posts().get(0).raw)).readObject();
        assertEquals("CloudBackup", new JSONArray(sent).getJSONObject(0).getString("appName"));

        // About > check for updates shows the new version's size
        AboutActivity about = Screens.start(AboutActivity.class, new Intent());
        about.findViewById(R.id.update).performClick();
        // The screen the About page starts within 5000 ms is started in turn, so its size field
        // can be read.
        Activity update = Screens.start(Screens.nextStarted(about, 5000));
        assertEquals("Version size: 3.00MB", ((TextView) update.findViewById(R.id.NewversionSize)).getText().toString());
    }

    @Test
    public void withoutThePhoneStatePermissionTheUpdateIsStillRead() throws Exception {
        server.put(PATH, serialized("[{\"hasUpdate\":true,\"versionName\":\"2.1\",\"versionCode\":\"21\","
                + "\"ZTE_AutoUpdate_Url\":\"http://127.0.0.1/backup.apk?v=21\",\"size\":3145728,\"summary\":\"Faster restore\"}]"));
        // With the phone-state permission denied, both the cloud provider and UpdaterNew must
        // still return version 2.1.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        assertEquals("2.1", new CloudUpdateInfoProvider().getUpdateInfo().getVersionName());
        assertEquals("2.1", new UpdaterNew().getUpdateApkInfo().getVersionName());
    }

    @Test
    public void noAnswerMeansNoUpdateInfo() {
        // Nothing is put at PATH in this test, and the test expects no update info back.
        assertNull(new UpdaterNew().getUpdateApkInfo());
    }

    @Test
    public void theLastFeatureLineIsListedToo() {
        UpdateApkInfo info = new UpdateApkInfo();
        info.setVersionName("2.1");
        info.setSize(3145728);
        // Two feature lines split at |; a count of 2 shows that the text after the last | is
        // listed as well.
        info.setFeature("Faster restore|Smaller backups");
        Activity update = Screens.start(UpdateVersionInfoActivity.class,
                new Intent().putExtra("VERSION_INFO", info));
        assertEquals(2, ((ListView) update.findViewById(R.id.UpdateInfo)).getAdapter().getCount());
    }
}
