package com.hello.hellochat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralmerel.facetalk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "facetalk";
  public static final int VERSION_CODE = 11845;
  public static final String VERSION_NAME = "2.0.3";
   public static final String APP_KEY = "5"; 
}
