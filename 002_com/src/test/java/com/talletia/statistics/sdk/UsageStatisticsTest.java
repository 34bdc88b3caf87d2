/*
 * Tests the statistics SDK against a local report server: one event is logged, uploaded, read back
 * from the JSON the server received, and a further upload must find nothing left to send. Uploads
 * finish asynchronously through a CollectionSendResult callback, so send() makes each one a
 * blocking call and repeats it while the SDK answers BUSY.
 */
package com.talletia.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talletia.statistics.sdk.comm.ConstantDefine;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsTest {
    /** One upload; an upload asked for while the last one is still closing answers BUSY, and is asked for again. */
    private static Map send() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // A one-element array lets the anonymous callback hand its map back out, because
            // locals it captures must be effectively final.
            final Map[] results = new Map[1];
            final CountDownLatch sent = new CountDownLatch(1);
            ZTEStatistics.sendCollectionInfo(new CollectionSendResult() {
                @Override
                public void result(Map<ConstantDefine.RecordType, ConstantDefine.RESULT> result) {
                    results[0] = result;
                    sent.countDown();
                }
            });
            // Fails the test if no callback arrives within 20 seconds; otherwise the callback
            // stored the map before counting down, so results[0] is set when this returns.
            assertTrue(sent.await(20, TimeUnit.SECONDS));
            // Only the EVENT entry decides a retry; 100 tries 50 ms apart cap the sleeping at
            // about 5 seconds, besides the time the uploads take.
            if (results[0].get(ConstantDefine.RecordType.EVENT) != ConstantDefine.RESULT.BUSY) {
                return results[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the statistics upload stayed busy");
    }

    @Test
    public void eventsAreStoredThenUploadedOnce() throws Exception {
        ReportServer server = new ReportServer();
        try {
            ZTEStatistics.init(RuntimeEnvironment.getApplication(), ConstantDefine.SendMode.ONLYBYSELF);
            ZTEStatistics.setCloudUrl(server.url());
            // the store is the process's own: earlier tests' screens may have left events in it
            send();
            ZTEStatistics.onEvent(RuntimeEnvironment.getApplication(), "LOCAL_BACKUP", "SMS", "12");

            Map results = send();
            assertEquals(ConstantDefine.RESULT.OK, results.get(ConstantDefine.RecordType.EVENT));
            String events = null;
            // Every post must hit the save endpoint; the one whose body carries an "es" array is
            // the event upload, and the last such post is kept.
            for (ReportServer.Post post : server.posts()) {
                assertEquals("/DataCollection?cmd=saveData", post.path);
                if (post.body.contains("\"es\"")) {
                    events = post.body;
                }
            }
            // Element 0 is the logged event because the earlier send emptied the store, leaving
            // this event as the only one.
            JSONObject event = new JSONObject(events).getJSONArray("es").getJSONObject(0);
            assertEquals("LOCAL_BACKUP", event.getString("e"));
            assertEquals("12", event.getString("v"));

            // Sent events are deleted, so the next upload has none.
            assertEquals(ConstantDefine.RESULT.EMP, send().get(ConstantDefine.RecordType.EVENT));
        } finally {
            server.stop();
        }
    }
}
