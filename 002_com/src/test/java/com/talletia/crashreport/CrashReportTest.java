/*
 * Checks crash capture and report upload against a stub HTTP server. setUp points Config.serverUrl
 * at the server and empties the DatabaseStore so counts start at zero. In the first test the
 * handler that init installs stores a crash and prompts with an alert dialog, and ReportUploader
 * then posts it and empties the store. The second test calls ensureRunning twice in a row and
 * requires the first callback still to fire.
 */
package com.talletia.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talletia.feedback.cache.DatabaseStore;
import com.talletia.feedback.upload.ReportType;
import com.talletia.feedback.upload.ResultCode;
import com.talletia.feedback.upload.ReportUploader;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        Config.serverUrl = server.url();
        DatabaseStore store = new DatabaseStore();
        for (Object id : store.listIds()) {
            // IDs come back as Objects and are cast to Integer for delete.
            store.delete((Integer) id);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCrashIsStoredAndUploaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZteStatisticsInit.init(activity);
        RuntimeException crash = new IllegalStateException("boom");
        // The handler is called directly on the current thread, so the crash is stored without
        // ending the test, and the count must then be exactly 1.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(1, new DatabaseStore().listIds().size());
        long end = System.currentTimeMillis() + 5000;
        // The dialog shows up later, so it is polled every 20 ms for up to 5 seconds.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(CrashReporter.PROMPT_MESSAGE,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A one-element array carries the result out of the anonymous callback, and the latch lets
        // the test wait up to 20 seconds for it.
        final ResultCode[] result = new ResultCode[1];
        final CountDownLatch sent = new CountDownLatch(1);
        ReportUploader.getInstance().ensureRunning(new ReportCallback() {
            @Override
            public void onSent(Map results) {
                result[0] = (ResultCode) results.get(ReportType.EXCEPTION);
                sent.countDown();
            }
        });
        assertTrue(sent.await(20, TimeUnit.SECONDS));
        assertEquals(ResultCode.OK, result[0]);
        assertEquals(0, new DatabaseStore().listIds().size());
        assertEquals(1, server.posts().size());
        assertEquals("/exception/do?cmd=saveData", server.posts().get(0).path);
        // The POST body is JSON whose exception.info holds the exception's text with its class and
        // message.
        String info = new JSONObject(server.posts().get(0).body).getJSONObject("exception").getString("info");
        assertTrue(info, info.contains("IllegalStateException: boom"));
    }

    @Test
    public void anUploadAskedForDuringARunLeavesTheRunItsCaller() throws Exception {
        // No activity is built here, so the uploader gets the application context directly.
        Config.context = RuntimeEnvironment.getApplication();
        final CountDownLatch first = new CountDownLatch(1);
        ReportUploader.getInstance().ensureRunning(new ReportCallback() {
            @Override
            public void onSent(Map results) {
                first.countDown();
            }
        });
        // The second call comes while the first run is under way; the test needs the first
        // callback still to fire, whatever becomes of the second.
        ReportUploader.getInstance().ensureRunning(new ReportCallback() {
            @Override
            public void onSent(Map results) {
            }
        });
        assertTrue(first.await(20, TimeUnit.SECONDS));
    }
}
