package com.talletia.backup.resources;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
