package com.talletia.backup.common;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /** Logger's levels print through Logging, and the prefix names the caller, not Logger. */
    @Test
    public void loggerPrintsUnderTheCloudBackupTagWithTheCallersPlace() {
        Logger.error("disk full");
        Logger.debug(null);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CloudBackup");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals(true, logs.get(0).msg.matches(
                "LoggerTest\\.java\\[\\d+\\]\\(loggerPrintsUnderTheCloudBackupTagWithTheCallersPlace\\): disk full"));
    }
}
