package com.talletia.backup;

import android.os.StrictMode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the tests (robolectric.properties): every test class shares one JVM, so the VM policy's
 * penaltyDeath that the app sets (LauncherActivity, RootRestoreClient) would end the whole run whenever the garbage
 * collector finds a leaked object of any earlier test; the VM policy is not applied here.
 */
@Implements(StrictMode.class)
public class ShadowStrictMode {
    @Implementation
    protected static void setVmPolicy(StrictMode.VmPolicy policy) {
    }
}
