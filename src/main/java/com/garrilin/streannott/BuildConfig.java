package com.garrilin.streannott;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garrilin.teleamazonas";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "teleamazonas";
  public static final int VERSION_CODE = 2019090301;
  public static final String VERSION_NAME = "3.7.43";
}
