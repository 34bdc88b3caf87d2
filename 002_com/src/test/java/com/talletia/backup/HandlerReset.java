package com.talletia.backup;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test-run listener (surefire): the app's crash reporter, which the home screen installs as the JVM's uncaught-exception
 * handler, keeps that test's screen; each test after it starts with the JVM's own handler again.
 */
public class HandlerReset extends RunListener {
    private final Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(jvm);
    }
}
