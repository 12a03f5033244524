package com.fenvelin.wewedding;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvelin.wewedding";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.6.2";
  public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
  public static final String UMENG_APPKEY = "YOUR_UMENG_APP_KEY";
  public static final String UMENG_CHANNEL = "xiaomi";
}
