package com.syrifen.syrifen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syrifen.wvtorch";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodWvTheTorch";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "3.7.1";
  public static final String API_END_POINT = "https://api.streaming-service.example";
  public static final String radioFilter = null;
  public static final String stationGroup = "wvtorch";
}
