package com.fenvelin.user;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvelin.user";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 402;
  public static final String VERSION_NAME = "5.1.1";
  public static final String BUGLY_APPID = "YOUR_BUGLY_APPID";
  public static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
  public static final String UMENG_CHANNEL = "xiaomi";
}
