package de.ixrolor.leipzigmobil;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.ixrolor.leipzigmobil";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rc";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "1.5.3";
  public static final String STANDARD_URL = "https://transit-app.example";
}
