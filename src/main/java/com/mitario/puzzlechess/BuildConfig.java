package com.mitario.puzzlechess;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mitario.chess_puzzle";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod_chess";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "1.2.47";
  public static final String GIT_SHA = "8822a85";
  public static final String BUILD_TIME = "2022-01-23T11:01EST";
}
