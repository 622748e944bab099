package com.syvavia.ekosdk.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.syvavia.ekosdk.sdk";
  public static final String BUILD_TYPE = "release";

  public static final int EKO_USER_DATABASE_VERSION = 7070 * 10000;
  public static final String GIT_BRANCH = "HEAD";
  public static final String GIT_COMMIT_HASH = "040994a0cc1d5bb199d7f14394419c3ff2c8c464";
  public static final String GIT_SHA = "040994a";
  public static final long VERSION_CODE = EKO_USER_DATABASE_VERSION;
  public static final String VERSION_NAME = "7.7.0";
}
