package com.valrebex.lock.book.password.secret;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valrebex.lock.book.password.secret";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.1";
  public static final int VERSION_CODE = 41;
}
