package com.talletia.backup;

import com.talletia.backup.application.jni.AppsBinderClient;
import com.talletia.backup.common.BackupCommonUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Device stand-in for every test (robolectric.properties, META-INF/services): the phone's native library
 * (raw/libjniapp6939) and its root daemon are device parts that are not rebuilt. As on a phone without root,
 * the native bridge is loaded when each test's app starts, but no root daemon answers it.
 */
@Implements(AppsBinderClient.class)
public class NoRootDaemon implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        BackupCommonUtils.setNativeLibLoaded(true);
    }

    @Implementation
    public int connect() {
        return -1;
    }

    @Implementation
    public int send(String param) {
        return -1;
    }
}
