package com.talletia.backup.common;

import android.content.Context;

import com.talletia.statistics.sdk.ZTEStatistics;

/**
 * Records a user action by name; the statistics SDK collects and sends it.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(Context context, String event) {
        ZTEStatistics.onEvent(event);
    }
}
