package garrivik.com;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /** Whether the app is built in debug mode. */
  public static final boolean DEBUG = false;
  /** The application id. */
  public static final String APPLICATION_ID = "apnagullak.com";
  /** The build type. */
  public static final String BUILD_TYPE = "release";
  /** The app version code. */
  public static final int VERSION_CODE = 7;
  /** The app version name. */
  public static final String VERSION_NAME = "1.7";
}
