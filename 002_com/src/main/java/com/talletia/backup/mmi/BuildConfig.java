package com.talletia.backup.mmi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
