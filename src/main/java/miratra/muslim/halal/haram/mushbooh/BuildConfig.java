package miratra.muslim.halal.haram.mushbooh;

public final class BuildConfig {
  public static final String APPLICATION_ID = "miratra.muslim.halal.haram.mushbooh";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final String VERSION_NAME = "10.1";

  public static final int VERSION_CODE = 101;
}
