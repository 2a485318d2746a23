package com.zalvedex.kyooglo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvedex.kyooglo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "valmelor_google";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "2.1.203";
}
