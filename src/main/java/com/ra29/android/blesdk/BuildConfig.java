package com.ra29.android.blesdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ra29.android.blesdk";
  public static final String BUILD_TYPE = "release";
}
