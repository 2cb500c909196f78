package com.eltevan.apps.zhcs.tv;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.eltevan.apps.zhcs.tv";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.01.02";
  public static final boolean LOG_DEBUG = false;
}
