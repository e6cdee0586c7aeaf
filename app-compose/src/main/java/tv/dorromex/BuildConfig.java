package tv.dorromex;

/** Build constants. */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "live.hearo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "26.2";
  public static final int VERSION_CODE = 860;
}
