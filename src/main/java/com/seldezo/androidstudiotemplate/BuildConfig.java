package com.seldezo.androidstudiotemplate;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.brandapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "2.2.1";
  // Fields from product flavor: production
  public static final String EF_TEMPLATE_PACKAGE_NAME = "com.seldezo.androidstudiotemplate";
}
