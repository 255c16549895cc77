package it.obderix.arca;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.obderix.isealux";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sealux";
  public static final int VERSION_CODE = 240;
  public static final String VERSION_NAME = "1.0.10";
}
