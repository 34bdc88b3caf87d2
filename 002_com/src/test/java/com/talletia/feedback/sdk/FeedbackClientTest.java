/*
 * Checks the feedback SDK two ways: the client opening the feedback page with encrypted client
 * info in its query, and feedback posted straight to a stub server.
 */
package com.talletia.feedback.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zx.AuthComp.MyService;

import com.talletia.feedback.upload.FeedbackConfig;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackClientTest {
    @Test
    public void feedbackOpensTheFeedbackPageWithTheClientInfo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Any bindService for the auth service's intent gets the binder of an in-process
        // MyService, so the client connects with no other app installed.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("org.zx.AuthComp.IMyService").setPackage("org.zx.AuthComp"), new ComponentName("org.zx.AuthComp", MyService.class.getName()),
                Robolectric.buildService(MyService.class).create().get().onBind(null));
        FeedbackClient client = new FeedbackClient(activity, "http://127.0.0.1/feedback/");
        client.feedback2();
        // Runs the main looper's queued work for one second, long enough for the bind and the page
        // launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        Uri uri = page.getData();
        assertTrue(uri.toString(), uri.toString().startsWith("http://127.0.0.1/feedback/?clientinfo="));
        // Query decoding turns '+' into spaces, so they are put back before DesUtil.decrypt; the
        // decrypted text is JSON with the package and SDK version.
        JSONObject info = new JSONObject(DesUtil.decrypt(uri.getQueryParameter("clientinfo").replace(' ', '+'),
                "DES_KEY_PLACEHOLDER"));
        assertEquals("com.talletia.backup.mmi", info.getString("package"));
        assertEquals("2.1.1", info.getString("sdkVer"));
    }

    @Test
    public void feedbackSentDirectlyReachesTheServer() throws Exception {
        ReportServer server = new ReportServer();
        try {
            // sendFeedBackDirect posts to this URL, here the stub server's.
            FeedbackConfig.feedbackUrl = server.url() + "feedback/";
            ZTEFeedback.init(Robolectric.buildActivity(Activity.class).get());
            // It returns true once sent, and the first recorded POST must carry the text and the
            // contact as JSON fields.
            assertTrue(ZTEFeedback.sendFeedBackDirect("Restore is slow", "ann@example.com"));
            JSONObject sent = new JSONObject(server.posts().get(0).body);
            assertEquals("Restore is slow", sent.getString("content"));
            assertEquals("ann@example.com", sent.getString("contact"));
        } finally {
            // Stopping in finally frees the server even when an assert fails.
            server.stop();
        }
    }
}
