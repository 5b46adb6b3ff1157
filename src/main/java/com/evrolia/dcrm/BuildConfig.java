package com.evrolia.dcrm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
