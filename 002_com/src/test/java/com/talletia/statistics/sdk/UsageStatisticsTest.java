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
    @Test
    public void eventsAreStoredThenUploadedOnce() throws Exception {
        ReportServer server = new ReportServer();
        try {
            ZTEStatistics.init(RuntimeEnvironment.getApplication(), ConstantDefine.SendMode.ONLYBYSELF);
            ZTEStatistics.setCloudUrl(server.url());
            ZTEStatistics.onEvent(RuntimeEnvironment.getApplication(), "LOCAL_BACKUP", "SMS", "12");

            final Map[] results = new Map[1];
            final CountDownLatch sent = new CountDownLatch(1);
            ZTEStatistics.sendCollectionInfo(new CollectionSendResult() {
                @Override
                public void result(Map<ConstantDefine.RecordType, ConstantDefine.RESULT> result) {
                    results[0] = result;
                    sent.countDown();
                }
            });
            assertTrue(sent.await(20, TimeUnit.SECONDS));
            assertEquals(ConstantDefine.RESULT.OK, results[0].get(ConstantDefine.RecordType.EVENT));
            String events = null;
            for (ReportServer.Post post : server.posts()) {
                assertEquals("/DataCollection?cmd=saveData", post.path);
                if (post.body.contains("\"es\"")) {
                    events = post.body;
                }
            }
            JSONObject event = new JSONObject(events).getJSONArray("es").getJSONObject(0);
            assertEquals("LOCAL_BACKUP", event.getString("e"));
            assertEquals("12", event.getString("v"));

            // Sent events are deleted, so the next upload has none.
            final Map[] again = new Map[1];
            final CountDownLatch sentAgain = new CountDownLatch(1);
            ZTEStatistics.sendCollectionInfo(new CollectionSendResult() {
                @Override
                public void result(Map<ConstantDefine.RecordType, ConstantDefine.RESULT> result) {
                    again[0] = result;
                    sentAgain.countDown();
                }
            });
            assertTrue(sentAgain.await(20, TimeUnit.SECONDS));
            assertEquals(ConstantDefine.RESULT.EMP, again[0].get(ConstantDefine.RecordType.EVENT));
        } finally {
            server.stop();
        }
    }
}
