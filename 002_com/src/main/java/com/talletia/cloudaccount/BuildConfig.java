package com.talletia.cloudaccount;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
